/* Stand-in for the Gemius SDK's set of allowed TCF purposes. */
package com.gemius.sdk.usertracking.tcf;

import java.util.Set;

public final class TcfPurposes {
    private final Set<Integer> allowedPurposes;

    public TcfPurposes(Set<Integer> allowedPurposes) {
        this.allowedPurposes = allowedPurposes;
    }

    @Override
    public String toString() {
        return "TcfPurposes" + allowedPurposes;
    }
}
