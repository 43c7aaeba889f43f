/*
 * Stand-in for the styled-dialogs library's base dialog fragment (the library is not served by
 * any registry). Written from the app's call sites: a subclass describes its dialog in
 * build(a_3, Bundle) and this class turns the description into a Dialog. The same name is also
 * the builder type that the older SimpleDialogFragment form (eu.inmite.android.lib.dialogs.b)
 * hands to its build(a_2, Bundle): those builder members (a, b, c, d and the r, s, t colours)
 * forward to a nested a_3.
 */
package eu.inmite.android.lib.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

public class a_2 extends DialogFragment {

    /** Handed back to the listener, so one listener can serve several dialogs. */
    public int mRequestCode;

    /** Builder form used by the b dialogs: title colour / text colour. */
    public int t;
    /** Builder form used by the b dialogs: button colour. */
    public int r;
    /** Builder form used by the b dialogs: background colour. */
    public int s;
    /** Builder form used by the b dialogs: message. */
    public CharSequence d;
    private a_3 spec;

    /** Subclasses fill the builder here; the base dialog has no content. */
    public a_3 build(a_3 builder, Bundle savedInstanceState) {
        return builder;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        a_3 builder = build(new a_3(), savedInstanceState);
        dialog.setContentView(builder.createView(requireActivity()));
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    /**
     * The listener for the positive button: the target fragment, else the parent fragment, else
     * the activity, whichever implements b_2 first.
     */
    public b_2 getPositiveButtonDialogListeners() {
        Fragment target = getTargetFragment();
        if (target instanceof b_2) {
            return (b_2) target;
        }
        if (getParentFragment() instanceof b_2) {
            return (b_2) getParentFragment();
        }
        if (getActivity() instanceof b_2) {
            return (b_2) getActivity();
        }
        return null;
    }

    // ---- builder form (used by eu.inmite.android.lib.dialogs.b) ----

    a_3 spec() {
        if (spec == null) {
            spec = new a_3();
        }
        return spec;
    }

    /** Title. */
    public a_2 c(int titleRes) {
        spec().n(titleRes);
        return this;
    }

    /** Negative button. */
    public a_2 a(int textRes, View.OnClickListener listener) {
        spec().h(textRes, listener);
        return this;
    }

    /** Positive button. */
    public a_2 b(int textRes, View.OnClickListener listener) {
        spec().k(textRes, listener);
        return this;
    }

    /** Content view. */
    public a_2 d(View view) {
        spec().q(view);
        return this;
    }

    /** The builder with the colours of the fields applied. */
    a_3 toBuilder() {
        a_3 builder = spec();
        if (d != null) {
            builder.g(d);
        }
        builder.p(t);
        builder.m(t);
        builder.e(r);
        builder.d(s);
        return builder;
    }

    /**
     * Describes one dialog: title, message or custom view, up to three buttons and the colours.
     * create happens in createView, so the setters only record.
     */
    public static class a_3 {

        CharSequence title;
        int titleRes;
        CharSequence message;
        View view;
        int[] viewPadding;
        int titleColor;
        int messageColor;
        int buttonColor;
        int backgroundColor;
        boolean stackedButtons;
        final CharSequence[] buttonText = new CharSequence[3];
        final int[] buttonTextRes = new int[3];
        final View.OnClickListener[] buttonListener = new View.OnClickListener[3];

        static final int POSITIVE = 0;
        static final int NEGATIVE = 1;
        static final int NEUTRAL = 2;

        /** Title text. */
        public a_3 o(CharSequence title) {
            this.title = title;
            return this;
        }

        /** Title from a string resource. */
        public a_3 n(int titleRes) {
            this.titleRes = titleRes;
            return this;
        }

        /** Message text. */
        public a_3 g(CharSequence message) {
            this.message = message;
            return this;
        }

        /** Custom content view. */
        public a_3 q(View view) {
            this.view = view;
            this.viewPadding = null;
            return this;
        }

        /** Custom content view with its padding in pixels. */
        public a_3 r(View view, int left, int top, int right, int bottom) {
            this.view = view;
            this.viewPadding = new int[] {left, top, right, bottom};
            return this;
        }

        /** Title colour (colour value or colour resource). */
        public a_3 p(int color) {
            this.titleColor = color;
            return this;
        }

        /** Background colour. */
        public a_3 d(int color) {
            this.backgroundColor = color;
            return this;
        }

        /** Button text colour. */
        public a_3 e(int color) {
            this.buttonColor = color;
            return this;
        }

        /** Message text colour. */
        public a_3 m(int color) {
            this.messageColor = color;
            return this;
        }

        /** Buttons one under the other, for long labels. */
        public a_3 f(boolean stacked) {
            this.stackedButtons = stacked;
            return this;
        }

        /** Positive button. */
        public a_3 k(int textRes, View.OnClickListener listener) {
            return button(POSITIVE, textRes, listener);
        }

        /** Negative button. */
        public a_3 h(int textRes, View.OnClickListener listener) {
            return button(NEGATIVE, textRes, listener);
        }

        /** Neutral button. */
        public a_3 j(int textRes, View.OnClickListener listener) {
            return button(NEUTRAL, textRes, listener);
        }

        /** Positive button with its text. */
        public a_3 k(CharSequence text, View.OnClickListener listener) {
            button(POSITIVE, 0, listener);
            buttonText[POSITIVE] = text;
            return this;
        }

        /** Negative button with its text. */
        public a_3 h(CharSequence text, View.OnClickListener listener) {
            button(NEGATIVE, 0, listener);
            buttonText[NEGATIVE] = text;
            return this;
        }

        private a_3 button(int which, int textRes, View.OnClickListener listener) {
            buttonTextRes[which] = textRes;
            buttonText[which] = null;
            buttonListener[which] = listener;
            return this;
        }

        /**
         * Colours are given either as colour values or as colour resource ids (0x7f... and
         * 0x01...); 0 leaves the default.
         */
        static int color(Context context, int value, int fallback) {
            if (value == 0) {
                return fallback;
            }
            int pkg = value >>> 24;
            if (pkg == 0x7f || pkg == 0x01) {
                try {
                    return context.getResources().getColor(value, context.getTheme());
                } catch (RuntimeException notAColorResource) {
                    return value;
                }
            }
            return value;
        }

        View createView(Context context) {
            float dp = context.getResources().getDisplayMetrics().density;
            int pad = (int) (20 * dp);
            int textColor = color(context, messageColor, 0xFF202020);
            int accent = color(context, buttonColor, 0xFF1565C0);

            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(color(context, backgroundColor, Color.WHITE));
            bg.setCornerRadius(4 * dp);
            root.setBackground(bg);
            root.setMinimumWidth((int) (280 * dp));

            CharSequence titleText = titleRes != 0 ? context.getText(titleRes) : title;
            if (titleText != null && titleText.length() > 0) {
                TextView titleView = new TextView(context);
                titleView.setId(android.R.id.title);
                titleView.setText(titleText);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                titleView.setTextColor(color(context, titleColor, textColor));
                titleView.setPadding(pad, pad, pad, pad / 2);
                root.addView(titleView);
            }

            LinearLayout.LayoutParams bodyParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
            if (view != null) {
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                if (viewPadding != null) {
                    view.setPadding(viewPadding[0], viewPadding[1], viewPadding[2], viewPadding[3]);
                }
                bodyParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                bodyParams.weight = 0;
                root.addView(view, bodyParams);
            } else if (message != null) {
                ScrollView scroll = new ScrollView(context);
                TextView messageView = new TextView(context);
                messageView.setId(android.R.id.message);
                messageView.setText(message);
                messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                messageView.setTextColor(textColor);
                messageView.setPadding(pad, pad / 2, pad, pad / 2);
                scroll.addView(messageView);
                bodyParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                bodyParams.weight = 0;
                root.addView(scroll, bodyParams);
            }

            LinearLayout buttons = new LinearLayout(context);
            buttons.setOrientation(stackedButtons ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
            buttons.setGravity(stackedButtons ? Gravity.END : Gravity.END | Gravity.CENTER_VERTICAL);
            buttons.setPadding(pad / 2, pad / 4, pad / 2, pad / 4);
            // Neutral stands apart on the left, then negative, then positive on the right.
            int[] order = {NEUTRAL, NEGATIVE, POSITIVE};
            int[] ids = {android.R.id.button3, android.R.id.button2, android.R.id.button1};
            for (int i = 0; i < order.length; i++) {
                int which = order[i];
                if (buttonTextRes[which] == 0 && buttonText[which] == null) {
                    continue;
                }
                Button button = new Button(context, null, android.R.attr.borderlessButtonStyle);
                button.setId(ids[i]);
                button.setText(buttonTextRes[which] != 0 ? context.getText(buttonTextRes[which]) : buttonText[which]);
                button.setTextColor(accent);
                button.setOnClickListener(buttonListener[which]);
                buttons.addView(button, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            if (buttons.getChildCount() > 0) {
                root.addView(buttons, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return root;
        }
    }
}
