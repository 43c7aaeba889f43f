/* Stand-in for the Gemius SDK's device-id source of the netpanel. */
package com.gemius.sdk.audience.internal.netpanel;

import android.content.Context;

public interface NetpanelDeviceIdProvider {
    String getDeviceId(Context context);
}
