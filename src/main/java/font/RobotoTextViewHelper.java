/*
 * Applies font settings from RobotoTextView XML attributes to a TextView. An explicit typeface
 * attribute takes priority. Otherwise the typeface is built from family, weight and style, each
 * defaulting to 0. With no attributes at all, typeface 4 is used. The chosen typeface is then set
 * with subpixel text rendering turned on.
 */
package font;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import cz.welnorex.jizdnirady.R;

public abstract class RobotoTextViewHelper {
    public static void applyFontAttributes(TextView view, Context context, AttributeSet attrs) {
        Typeface typeface;
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RobotoTextView);
            if (ta.hasValue(R.styleable.RobotoTextView_typeface)) {
                typeface = TypefaceLoader.loadTypeface(context, ta.getInt(R.styleable.RobotoTextView_typeface, 4));
            } else {
                typeface = TypefaceLoader.loadTypefaceFromAttributes(
                        context,
                        ta.getInt(R.styleable.RobotoTextView_customFontFamily, 0),
                        ta.getInt(R.styleable.RobotoTextView_textWeight, 0),
                        ta.getInt(R.styleable.RobotoTextView_textStyle, 0)
                );
            }
            // allCaps can only turn caps on; false leaves the view's current setting unchanged.
            if (ta.getBoolean(R.styleable.RobotoTextView_allCaps, false)) {
                view.setAllCaps(true);
            }
            // Recycled only after every attribute, including allCaps, has been read from it.
            ta.recycle();
        } else {
            typeface = TypefaceLoader.loadTypeface(context, 4);
        }
        applyTypeface(view, typeface);
    }

    public static void applyTypeface(TextView view, Typeface typeface) {
        view.setPaintFlags(view.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        view.setTypeface(typeface);
    }
}
