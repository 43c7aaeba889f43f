/*
 * Shows a titled message with a single OK button, taking the title, the message and a notify flag
 * from the arguments that newInstance stores. When the flag is true, pressing OK first closes the
 * dialog and then calls onInfoDismissed on the hosting activity. Only hosts that pass true
 * therefore need to implement InfoDismissListener.
 */
package cz.welnorex.jizdnirady.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.common.CustomApplication;

import eu.inmite.android.lib.dialogs.a_2;

// Common dialog for showing simple info (title + message + confirmation button)
public class InfoDialog extends a_2 
{
    /**
     * Each key is prefixed with the fully qualified class name, so it cannot clash with other
     * entries in the same bundle.
     */
    public final static String INFO_DIALOG_TAG          = InfoDialog.class.getName() + ".INFO_DIALOG";
    public final static String TITLE_ARG                = InfoDialog.class.getName() + ".BUNDLE_TITLE";
    public final static String MESSAGE_ARG              = InfoDialog.class.getName() + ".BUNDLE_MSG";
    public final static String AFTER_DISMISS_LISTENING_ARG = InfoDialog.class.getName() + ".BUNDLE_AFTER_DISMISS_LISTENING";
    
    public static InfoDialog newInstance(String title, String message, boolean afterDismissListening) {
        
        Bundle args = new Bundle();
        args.putString(TITLE_ARG, title);
        args.putString(MESSAGE_ARG, message);
        args.putBoolean(AFTER_DISMISS_LISTENING_ARG, afterDismissListening);
        
        InfoDialog dialog = new InfoDialog();
        dialog.setArguments(args);
        return dialog;
    }
    
    @Override
    public a_3 build(a_3 b, Bundle savedInstanceState)
    {
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_common_info, null);
        Bundle args = getArguments();
        
        final String title = args.getString(TITLE_ARG);
        final String message = args.getString(MESSAGE_ARG);
        // getBoolean yields false when the key is absent from the bundle, and in that case the
        // host is never notified.
        final boolean afterDismiss = args.getBoolean(AFTER_DISMISS_LISTENING_ARG);
        
        b.o(title);

// Set style colours

        b.p(CustomApplication.getThemeColorRes());
        b.d(CustomApplication.getBackgroundColorRes());
        b.e(CustomApplication.getButtonColorRes());

        TextView tvMsg = (TextView) contentView.findViewById(R.id.tv_msg);
        tvMsg.setText(message);

        b.q(contentView);
        
        b.k(R.string.passengers_dialog_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                InfoDialog.this.dismiss();
                // The flag is captured as a final local in build, so the click handler does not
                // read the arguments again.
                if(afterDismiss)
                {
                    InfoDialog.InfoDismissListener listener = (InfoDialog.InfoDismissListener) getActivity();
                    listener.onInfoDismissed();
                }
            } 
        });

        return b;
    }
    
    @Override 
    public void onDismiss(DialogInterface dialog) 
    {
        // Only the superclass behaviour runs here. Closing the dialog any way other than the OK
        // button never calls onInfoDismissed.
        super.onDismiss(dialog);
    }
    
    public interface InfoDismissListener 
    {
        void onInfoDismissed();
    }
}
