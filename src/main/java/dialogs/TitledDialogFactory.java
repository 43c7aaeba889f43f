package dialogs;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.util.DialogFragmentHelper;

/**
 * Shows a dialog with a title, a message and an OK button, coloured by the caller.
 */
public final class TitledDialogFactory {

    private TitledDialogFactory() {
    }

    /**
     * Shows the dialog under tag in place of current. With finish set, OK or a cancel also finishes
     * the activity. Colours are those of the styled-dialogs builder (value or colour resource).
     */
    public static DialogFragment show(FragmentManager fm, DialogFragment current, String tag, String id,
            CharSequence title, CharSequence message, boolean finish, int titleColor, int buttonsColor,
            int backgroundColor, int textColor) {
        TitledDialog dialog = new TitledDialog();
        Bundle args = new Bundle();
        args.putString("id", id);
        args.putCharSequence("title", title);
        args.putCharSequence("msg", message);
        args.putBoolean("finish", finish);
        args.putIntArray("colors", new int[] {titleColor, buttonsColor, backgroundColor, textColor});
        dialog.setArguments(args);
        DialogFragmentHelper.replaceDialog(fm, current, dialog, tag);
        return dialog;
    }

    public static class TitledDialog extends eu.inmite.android.lib.dialogs.a_2 {

        @Override
        public a_3 build(a_3 builder, Bundle savedInstanceState) {
            Bundle args = requireArguments();
            int[] colors = args.getIntArray("colors");
            builder.p(colors[0]);
            builder.e(colors[1]);
            builder.d(colors[2]);
            builder.m(colors[3]);
            builder.o(args.getCharSequence("title"));
            builder.g(args.getCharSequence("msg"));
            builder.k(android.R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    finishIfAsked();
                }
            });
            return builder;
        }

        @Override
        public void onCancel(android.content.DialogInterface dialog) {
            super.onCancel(dialog);
            finishIfAsked();
        }

        void finishIfAsked() {
            if (requireArguments().getBoolean("finish") && getActivity() != null) {
                getActivity().finish();
            }
        }
    }
}
