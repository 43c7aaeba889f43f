/*
 * Builds a dialog whose content view holds one clickable link to a fixed web address. Tapping the
 * link hides the keyboard and opens that address in an in-app web screen, and the OK button
 * dismisses the dialog. The link colour is resolved from a theme attribute during build and read
 * again each time the span is drawn.
 */
package cz.welnorex.jizdnirady.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.WebActivity;
import cz.welnorex.jizdnirady.common.CustomApplication;

import eu.inmite.android.lib.dialogs.a_2;

import app.util2.ViewUtils;

/**
 * Dialog s odkazem na stranky Greenyourmove
 */
public class GymEmissionsDialog extends a_2 {

    /**
     * Public, static and not final, so a reassignment changes both the shown text and the opened
     * address for dialogs built afterwards.
     */
    public static String websiteUrl = "https://www.greenyourmove.org/";
    public static final String infoDialogTag = GymEmissionsDialog.class.getName()+".INFO_DIALOG";
    private TypedValue colorAttr;

    /**
     * Attaches an empty arguments bundle, so the dialog carries no per-instance data.
     */
    public static GymEmissionsDialog newInstance() {
        Bundle args = new Bundle();

        GymEmissionsDialog f = new GymEmissionsDialog();
        f.setArguments(args);
        return f;
    }

    @Override
    public a_2.a_3 build(a_2.a_3 builder, Bundle savedInstanceState) {

        View v = getActivity().getLayoutInflater().inflate(R.layout.gym_emissions_dialog, null);

        builder.o(getString(R.string.gym_emissions_dialog_title));
        builder.p(CustomApplication.g());
        builder.d(CustomApplication.d());
        builder.e(CustomApplication.e());
        final TextView textView = (TextView) v.findViewById(R.id.tv_link);
        builder.q(v);

        builder.k(R.string.passengers_dialog_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // barva odkazu podle atributu tematu
        colorAttr = new TypedValue();
        // Passing true resolves references, so resourceId names the colour resource that
        // updateDrawState later reads.
        getContext().getTheme().resolveAttribute(R.attr.primary_color, colorAttr,true);
        ClickableSpan contactSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Any exception while building or starting the intent is shown as a generic error
                // toast instead of escaping the click handler.
                try {
                    ViewUtils.hideKeyboard(textView, getContext());
                    String title = getResources().getString(R.string.gym_emissions_dialog_title);
                    Intent intent = WebActivity.f1(getContext(), websiteUrl, title, false, "", "GymEmissions");
                    startActivity(intent);
                }
                catch (Exception ex) {
                    ViewUtils.createResToast(getContext(), R.string.err_unknown_error, Toast.LENGTH_LONG, getActivity()).show();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Replaces the default link colour with the theme colour but keeps the rest of the
                // link styling set by super.
                ds.setColor(getResources().getColor(colorAttr.resourceId));
            }
        };

        SpannableStringBuilder spannable = new SpannableStringBuilder(websiteUrl);
        // Covers the whole string, from 0 to its length, e.g. 30 characters gives 0..30; with
        // EXCLUSIVE_EXCLUSIVE, text inserted at either edge stays unlinked.
        spannable.setSpan(contactSpan, 0, websiteUrl.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);
        // Without this movement method, taps on the span never reach onClick.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        return builder;
    }

    /**
     * Adds nothing beyond the superclass behaviour.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
