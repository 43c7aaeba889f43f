package app.util;

/** Keys for finding and recovering specific app dialogs. */
public abstract class DialogKeys {

  /**
   * Each key must stay unique so one dialog is not found in place of another.
   */
  public static String PROGRESS_DIALOG_KEY = "KEY_PROGRESS_DIALOG";

  public static String DATETIME_PICKER_DIALOG_KEY = "KEY_DATETIME_PICKER_DIALOG";

}
