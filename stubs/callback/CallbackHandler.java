package callback;

import android.content.Intent;

/**
 * Stand-in for the Facebook SDK's activity-result callback (CallbackManagerImpl.Callback) under the
 * name the login screen uses: handles the result of the activity started with its request code.
 */
public interface CallbackHandler {

    boolean onActivityResult(int resultCode, Intent data);
}
