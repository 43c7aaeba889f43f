/*
 * Shows an alert with a fixed layout and two buttons that both report the user's choice to the
 * hosting activity and then close with dismissAllowingStateLoss, which does not throw if the
 * activity state was already saved. The host activity must implement ConnectionReleasedListener,
 * or the cast in either click handler fails with ClassCastException.
 */
package cz.welnorex.jizdnirady.dialog;

import android.os.Bundle;
import android.view.View;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.common.CustomApplication;

import eu.inmite.android.lib.dialogs.a_2;

public class ConnectionReleasedDialog extends a_2 
{
    public final static String CLASS_DIALOG_TAG = ConnectionReleasedDialog.class.getName() + ".CLASS_DIALOG";
    
    public interface ConnectionReleasedListener
    {
        /**
         * keep is false when the confirm button was pressed and true when the cancel button was
         * pressed.
         */
        void onConnectionReleaseChosen(boolean keep);
    }
    
    @Override
    public a_3 build(a_3 b, Bundle savedInstanceState)
    {
        b.n(R.string.alert);

// Set style colours

        b.p(CustomApplication.getThemeColorRes());
        b.d(CustomApplication.getBackgroundColorRes());
        b.e(CustomApplication.getButtonColorRes());

        b.q(getActivity().getLayoutInflater().inflate(R.layout.connection_released_dialog, null));
        
        b.k(R.string.connection_released_dialog_confirm, new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                // No arguments are read, so the dialog can be created with its default
                // constructor.
                ConnectionReleasedListener listener = (ConnectionReleasedListener) getActivity();
                listener.onConnectionReleaseChosen(false);
                dismissAllowingStateLoss();
            }
        });

        b.h(R.string.connection_released_dialog_cancel, new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                ConnectionReleasedListener listener = (ConnectionReleasedListener) getActivity();
                listener.onConnectionReleaseChosen(true);
                dismissAllowingStateLoss();
            }
        });

        return b;
    }
}
