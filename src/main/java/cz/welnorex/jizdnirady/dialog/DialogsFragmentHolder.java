/*
 * Keeps one headless dialogs fragment per activity, looked up in the support fragment manager
 * under CLASS_NAME and added only when absent.
 */
package cz.welnorex.jizdnirady.dialog;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import cz.welnorex.jizdnirady.lib.dialog.DialogsFragment;

public class DialogsFragmentHolder extends DialogsFragment {
	/**
	 * Lets an activity hand out its holder instance to code that needs it.
	 */
	public interface DialogsFragmentProvider {
		DialogsFragmentHolder getDialogsFragment();
	}

	public static DialogsFragmentHolder getOrCreate(FragmentActivity pa) {
		FragmentManager fm = pa.getSupportFragmentManager();
		DialogsFragmentHolder res = (DialogsFragmentHolder) fm.findFragmentByTag(CLASS_NAME);
		if (res == null) {
			// The activities' dialogs are all the one AccountDialogsFragment under CLASS_NAME.
			res = new AccountDialogsFragment();
			// commitAllowingStateLoss lets the add proceed even after the activity has saved its
			// state.
			fm.beginTransaction().add(res, CLASS_NAME).commitAllowingStateLoss();
		}
		return res;
	}
}
