/*
 * Passes one Parcelable back from a finishing activity inside its result Intent, and reads it back
 * out on the receiving side. Both directions use the same extra key.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

/** Utility methods for working with {@link Activity} results */
public abstract class ActivityResults {

  /**
   * Keys are prefixed with this class name so they don't collide with other extras placed in the
   * same Intent.
   */
  public static final String RESULT_PARCELABLE_KEY = ActivityResults.class.getName()
          + ".ACTIVITY_RESULT_PARCELABLE";

  public static final String RESULT_STRING_KEY = ActivityResults.class.getName()
          + ".ACTIVITY_RESULT_STRING";

  public static Parcelable getResultParcelable(Intent intent) {
    // A null result Intent gives null rather than throwing.
    if (intent != null) {
      return intent.getParcelableExtra(RESULT_PARCELABLE_KEY);
    }
    return null;
  }

  public static void finishWithParcelable(Activity activity, int resultCode,
                                          Parcelable parcelable) {
    Intent resultIntent = new Intent();
    resultIntent.putExtra(RESULT_PARCELABLE_KEY, parcelable);
    // Sets the result and finishes the activity.
    activity.setResult(resultCode, resultIntent);
    activity.finish();
  }

}
