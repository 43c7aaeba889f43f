/*
 * show packs the question, button flags, labels, caller data and four colours into the fragment
 * arguments and puts the dialog in place of current; build reads them back into the styled-dialogs
 * builder. A button or a cancel reaches the activity through onPromptResult, but only when it is a
 * PromptDialogHost.
 */
package dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.util.DialogFragmentHelper;

/**
 * A question with a positive and a negative button. The activity (a PromptDialogHost) gets the
 * answer with the dialog's id and the caller's custom data.
 */
public class PromptDialog extends eu.inmite.android.lib.dialogs.a_2 {

    /**
     * Cancelability is set on the fragment rather than stored in the arguments, so build never
     * sees it; build relies on the arguments this method writes.
     */
    public static PromptDialog show(FragmentManager fm, DialogFragment current, String tag, String id,
            CharSequence title, CharSequence message, boolean cancelable, boolean showPositive,
            boolean showNegative, Bundle customData, String positiveText, String negativeText,
            int textColor, int backgroundColor, int accentColor, int secondaryTextColor) {
        PromptDialog dialog = new PromptDialog();
        Bundle args = new Bundle();
        args.putString("id", id);
        args.putCharSequence("title", title);
        args.putCharSequence("msg", message);
        args.putBoolean("positive", showPositive);
        args.putBoolean("negative", showNegative);
        args.putBundle("data", customData);
        args.putString("positiveText", positiveText);
        args.putString("negativeText", negativeText);
        // This order, text, background, accent, secondary text, is the order build reads back as
        // colors[0] to colors[3].
        args.putIntArray("colors", new int[] {textColor, backgroundColor, accentColor, secondaryTextColor});
        dialog.setArguments(args);
        dialog.setCancelable(cancelable);
        DialogFragmentHelper.replaceDialog(fm, current, dialog, tag);
        return dialog;
    }

    @Override
    public a_3 build(a_3 builder, Bundle savedInstanceState) {
        final Bundle args = requireArguments();
        int[] colors = args.getIntArray("colors");
        builder.p(colors[0]);
        builder.d(colors[1]);
        builder.e(colors[2]);
        builder.m(colors[3]);
        builder.o(args.getCharSequence("title"));
        builder.g(args.getCharSequence("msg"));
        if (args.getBoolean("positive")) {
            // The positive button reports negativeOrCancel false; the negative one reports true,
            // the same value a cancel gives.
            builder.k(args.getString("positiveText"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    answer(false);
                }
            });
        }
        if (args.getBoolean("negative")) {
            builder.h(args.getString("negativeText"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    answer(true);
                }
            });
        }
        return builder;
    }

    void answer(boolean negativeOrCancel) {
        // Dismisses before notifying; when the activity is not a PromptDialogHost the answer is
        // dropped.
        dismiss();
        if (getActivity() instanceof PromptDialogHost) {
            Bundle args = requireArguments();
            ((PromptDialogHost) getActivity()).onPromptResult(args.getBundle("data"), args.getString("id"), negativeOrCancel);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (getActivity() instanceof PromptDialogHost) {
            // A cancel reports true, so the host sees it the same as the negative button.
            Bundle args = requireArguments();
            ((PromptDialogHost) getActivity()).onPromptResult(args.getBundle("data"), args.getString("id"), true);
        }
    }
}
