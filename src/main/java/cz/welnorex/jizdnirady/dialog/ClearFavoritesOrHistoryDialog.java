/*
 * Builds a non-cancelable confirmation dialog whose question text and confirm-button label depend
 * on the request code given to newInstance. The code is kept in mRequestCode and read twice: in
 * build to pick the question string, and when the confirm button is pressed, where it is passed to
 * the listener from getPositiveButtonDialogListeners before the dialog closes. The close button
 * only dismisses.
 */
package cz.welnorex.jizdnirady.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.bellenor.roboto.RobotoTextView;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.common.CustomApplication;

import eu.inmite.android.lib.dialogs.a_2;
import eu.inmite.android.lib.dialogs.b_2;

public class ClearFavoritesOrHistoryDialog extends a_2
{
    /**
     * The arguments bundle stays empty; the request code is written straight into the inherited
     * mRequestCode field instead of the bundle.
     */
    public static ClearFavoritesOrHistoryDialog newInstance(int requestCode) {
        
        Bundle args = new Bundle();
        
        ClearFavoritesOrHistoryDialog dialog = new ClearFavoritesOrHistoryDialog();
        dialog.setArguments(args);
        dialog.mRequestCode = requestCode;
        dialog.setCancelable(false);
        return dialog;
    }
    
    @Override
    public a_3 build(a_3 b, Bundle savedInstanceState)
    {
        b.n(R.string.alert);

// Set style colours
        
        b.p(CustomApplication.getThemeColorRes());
        b.d(CustomApplication.getBackgroundColorRes());
        b.e(CustomApplication.getButtonColorRes());

        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.clear_fav_or_hist_dialog, null, false);
        
        // Set text

        RobotoTextView tvText = (RobotoTextView) contentView.findViewById(R.id.tv_text);
        // Codes 0 to 4 each select one question string; for example, code 1 shows
        // R.string.fj_param_clear_hist_question and code 3 shows
        // R.string.fd_param_clear_fav_question. Any other value leaves the text empty.
        switch(mRequestCode)
        {
            case 2:
                tvText.setText(getString(R.string.fj_param_remove_all_watched_journeys_question));
                break;
            case 1:
                tvText.setText(getString(R.string.fj_param_clear_hist_question));
                break;
            case 0:
                tvText.setText(getString(R.string.fj_param_clear_fav_question));
                break;
            case 4:
                tvText.setText(getString(R.string.fd_param_clear_hist_question));
                break;
            case 3:
                tvText.setText(getString(R.string.fd_param_clear_fav_question));
                break;
            default:
                tvText.setText("");
                break;
        }

        b.q(contentView);
        
        // Set buttons
        
        b.h(R.string.close, new View.OnClickListener() { @Override public void onClick(View v) { dismiss(); } });
        // Only code 2 labels the confirm button with R.string.off; every other code uses
        // R.string.clear.
        b.k(mRequestCode == 2 ? R.string.off : R.string.clear, new View.OnClickListener() 
        {
            @Override
            public void onClick(View v)
            {
                b_2 positiveListener = ClearFavoritesOrHistoryDialog.this.getPositiveButtonDialogListeners();
                // Without a positive listener the press still closes the dialog but reports the
                // request code to no one.
                if(positiveListener != null)
                    positiveListener.M(ClearFavoritesOrHistoryDialog.this.mRequestCode);

                ClearFavoritesOrHistoryDialog.this.dismiss();
            }
        });
        
        return b;
    }
}
