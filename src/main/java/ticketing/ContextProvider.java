package ticketing;

import android.content.Context;

/**
 * A screen that buys tickets through PriceRequestHelper: the helper starts its tasks and dialogs
 * in this context (an activity).
 */
public interface ContextProvider {
    Context getHostContext();
}
