/*
 * Non-cancelable dialog shown at logout that lets the user choose how to treat the stored
 * parameter databases. One button clears and deletes both databases, and the other resets them.
 * Whichever path closes it, onDismiss marks the session logged out and, when hosted by
 * LogoutActivity, notifies it through LogoutListener. The tv_msg_user_deleted line appears only
 * when the user-deleted flag was passed.
 */
package cz.welnorex.jizdnirady.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.LogoutActivity;
import cz.welnorex.jizdnirady.common.CommonApplication;
import cz.welnorex.jizdnirady.common.CustomApplication;

import eu.inmite.android.lib.dialogs.a_2;

public class LogoutDeleteDialog extends a_2 {
	public final static String ARG_USER_DELETED = LogoutDeleteDialog.class.getName() + ".BUNDLE_USER_DELETED";

	public CommonApplication session;
	
	public static LogoutDeleteDialog newInstance(boolean userDeleted) {
		Bundle bundle = new Bundle();
		bundle.putBoolean(ARG_USER_DELETED, userDeleted);
		LogoutDeleteDialog r = new LogoutDeleteDialog();
		r.setArguments(bundle);
		// Back press and outside touch are disabled, so a button press is the only way to close
		// the dialog.
		r.setCancelable(false);
		return r;
	}
	
	@Override
	public a_2.a_3 build(a_2.a_3 builder, Bundle savedInstanceState) {
		builder.n(R.string.alert);
		builder.p(CustomApplication.getDialogTitleStyle());
		builder.d(CustomApplication.getDialogButtonStyle());
		builder.e(CustomApplication.getDialogMessageStyle());

		session = CommonApplication.getInstance();

		Bundle bundle = getArguments();
		boolean userDeleted = bundle.getBoolean(ARG_USER_DELETED);

		View view = LayoutInflater.from(getActivity()).inflate(R.layout.delete_prefs_after_logout_dialog, null, false);
		view.findViewById(R.id.tv_msg_user_deleted).setVisibility(userDeleted ? View.VISIBLE : View.GONE);
		
		builder.q(view);
		
		// Each of the two databases is cleared and then deleted.
		builder.h(R.string.login_delete_prefs_after_logout_no, new OnClickListener() {
			@Override
			public void onClick(View v) {
				session.getFjParamsDb().clear();
				session.getFjParamsDb().delete();
				session.getFdParamsDb().clear();
				session.getFdParamsDb().delete();
				dismissAllowingStateLoss();
			}
		});
		
		// The two databases are reset instead of cleared and deleted.
		builder.k(R.string.login_delete_prefs_after_logout_yes, new OnClickListener() {
			@Override
			public void onClick(View v) {
				session.getFjParamsDb().reset();
				session.getFdParamsDb().reset();
				dismissAllowingStateLoss();
			}
		});

		return builder;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

		// Runs on every dismissal, so the logged-out flag is set whichever button was pressed;
		// session is assigned in build, which must have run first.
		session.getCommonDb().setLoggedIn(false);

		// The instanceof check is on LogoutActivity, but the call goes through LogoutListener, so
		// LogoutActivity must implement that interface.
		if (getActivity() instanceof LogoutActivity) {
			((LogoutListener)getActivity()).onDismissed();
		}
	}

	public interface LogoutListener {
		void onDismissed();
	}
}
