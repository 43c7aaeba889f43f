/*
 * Shows a non-cancelable consent dialog with two buttons, whose second text paragraph contains a
 * tappable link to a help page. The link is built by swapping a marker in a string resource for
 * the link text, then putting a clickable span over that range. Both buttons record in the common
 * database that the dialog was shown and then dismiss it. One button then starts the consent
 * information request, and the other opens the settings screen.
 */
package cz.welnorex.jizdnirady.dialog;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.HelpActivity;
import cz.welnorex.jizdnirady.activity.SettingsActivity;
import cz.welnorex.jizdnirady.common.CommonApplication;
import cz.welnorex.jizdnirady.common.ConsentManager;
import cz.welnorex.jizdnirady.common.CustomApplication;

import eu.inmite.android.lib.dialogs.a_2;

public class BatteryOptimizationDialog2 extends a_2

{
    @Override
    public a_3 build(a_3 builder, Bundle savedInstanceState)
    {
        builder.n(R.string.battery_optimization_dialog_title);
        builder.p(CustomApplication.getTitleColorRes());
        builder.d(CustomApplication.getDialogColorRes());
        builder.e(CustomApplication.getButtonColorRes());
        // Back presses and outside taps can't close the dialog, so it ends only through one of its
        // two buttons.
        setCancelable(false);
        // The layout is inflated without a parent because it is handed to the builder further
        // down.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.cmp_custom_dialog, null, false);

        TextView textFietltPartTwo = (TextView)view.findViewById(R.id.tv_text_part2);

        // Tapping the spanned text opens the help page. The span only receives taps because a
        // LinkMovementMethod is set on the TextView below.
        ClickableSpan helpClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                openTermsPage();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The super call applies the default link styling first, and then the color is
                // replaced with the app's primary color.
                ds.setColor(requireActivity().getResources().getColor(R.color.primary_normal));
            }
        };

        String textPartTwo = getString(R.string.cmp_custom_dialog_text2);
        String helpString = getString(R.string.cmp_custom_dialog_text2_help);

        final String s_char = "^s^";

        // location of s_char (first occurrence)
        int s_pos = textPartTwo.indexOf(s_char);
        // replace substitutes every marker, but s_pos was taken from the original text. It still
        // points at the first marker in the new text, because nothing before that marker changes.
        // For example, "See ^s^ here" with link text "terms" gives s_pos 4 and a span over 4 to 9
        // in "See terms here".
        textPartTwo = textPartTwo.replace(s_char, helpString);
        SpannableStringBuilder spanStr1 = new SpannableStringBuilder(textPartTwo);
        // Without a marker, s_pos is -1, the text stays as it was, and no link is added.
        if(s_pos >= 0) {
            spanStr1.setSpan(helpClickableSpan, s_pos, s_pos + helpString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textFietltPartTwo.setText(spanStr1);
        textFietltPartTwo.setMovementMethod(LinkMovementMethod.getInstance());

        builder.q(view);

        builder.f(true);

        builder.h(R.string.cmp_custom_dialog_button1, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Recording that the dialog was shown comes before dismissing.
                // dismissAllowingStateLoss lets the dismissal go through even if the activity
                // state has already been saved.
                CommonApplication.getInstance().getCommonDb().setCmpDialogShown();

                dismissAllowingStateLoss();

                ConsentManager.getInstance().requestConsentInfo(getActivity(), true);
            }
        });

        builder.k(R.string.cmp_custom_dialog_button2, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CommonApplication.getInstance().getCommonDb().setCmpDialogShown();

                dismissAllowingStateLoss();

                startActivity(SettingsActivity.createIntent(getActivity(), false, false, true));
            }
        });

        return builder;
    }

    public void openTermsPage() {
        startActivity(
                HelpActivity.createIntent(
                        getActivity(),
                        "podminkypouziti"
                )
        );
    }
}
