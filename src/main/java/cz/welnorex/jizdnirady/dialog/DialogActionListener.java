package cz.welnorex.jizdnirady.dialog;

/**
 * A form screen that shows its errors in an ErrorDialog: told the error id when the dialog closes,
 * so that it can move the focus to the field the error is about.
 */
public interface DialogActionListener {

	default void onErrorDialogClosed(int errorId) {
	}
}
