/*
 * Stand-in for the styled-dialogs library's simple dialog fragment (the library is not served).
 * Subclasses describe the dialog in build(a_2, Bundle) through the builder members of a_2 (title
 * c, buttons a/b, view d, colours t/r/s); this class shows it like a_2 does.
 */
package eu.inmite.android.lib.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

public class b extends DialogFragment {

    public a_2 build(a_2 builder, Bundle savedInstanceState) {
        return builder;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        a_2 builder = build(new a_2(), savedInstanceState);
        dialog.setContentView(builder.toBuilder().createView(requireActivity()));
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }
}
