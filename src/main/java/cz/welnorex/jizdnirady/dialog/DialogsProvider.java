package cz.welnorex.jizdnirady.dialog;

/** The activity that hands out its dialogs fragment. */
public interface DialogsProvider {

	AccountDialogsFragment getDialogs();
}
