package cz.welnorex.jizdnirady.dialog;

import androidx.fragment.app.FragmentActivity;

/**
 * The activity's dialogs fragment, as the activities hand it out (getDialogsFragment,
 * getDialogs, getErrorHandler ...): one instance per activity under CLASS_NAME.
 */
public class AccountDialogsFragment extends DialogsFragmentHolder implements ErrorHandler, TaskErrorHandler {

	public static AccountDialogsFragment getInstance(FragmentActivity activity) {
		return (AccountDialogsFragment) getOrCreate(activity);
	}
}
