/*
 * Fits the text on one line by picking a pixel size between minTextSize and maxTextSize, measured
 * with a private paint copy. updateTextSize runs on every size change and text change. If either
 * bound is 0, as when there are no attributes, or the width is 0, the size is left unchanged.
 */
package cz.welnorex.jizdnirady.lib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.bellenor.roboto.RobotoTextView;

import resources.R;

/**
 * Zde pouze budeme zmenšovat velikost textu tak, aby se celý text na 1 řádek vešel.
 */
public class ResizingTextView extends RobotoTextView {

    public final float maxTextSize;
    public final float minTextSize;

    public final TextPaint textPaint;

    public ResizingTextView(Context context) {
        this(context, null);
    }

    public ResizingTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ResizingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Copies the paint as the superclass constructor left it, so trial sizes never change the
        // paint used for drawing.
        textPaint = new TextPaint(getPaint());

        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ResizingTextView);
            maxTextSize = a.getDimensionPixelSize(R.styleable.ResizingTextView_maxTextSize, 0);
            minTextSize = a.getDimensionPixelSize(R.styleable.ResizingTextView_minTextSize, 0);
            a.recycle();
        } else {
            maxTextSize = 0;
            minTextSize = 0;
        }
    }

    public final void updateTextSize() {
        final int width = getWidth();
        if (width > 0 && maxTextSize > 0 && minTextSize > 0) {
            final String text = getText() != null ? getText().toString() : "";

            // Usable width minus a 4 dp margin. Example: width 400, padding 16 on each side and
            // density 2 give 400 - 32 - 8 = 360 px.
            final int maxWidth = width - getPaddingLeft() - getPaddingRight() - (int)(getContext().getResources().getDisplayMetrics().density * 4);
            textPaint.setTextSize(maxTextSize);

            if (textPaint.measureText(text) >= maxWidth) {
                // Steps down 1 px at a time from maxTextSize and keeps the first size that
                // measures strictly below maxWidth. Example: with max 20 and min 12 it tries 20,
                // 19, … 12.
                for (int fontSize = (int)maxTextSize; fontSize >= minTextSize; --fontSize) {
                    textPaint.setTextSize(fontSize);
                    if (textPaint.measureText(text) < maxWidth) {
                        setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                        return;
                    }
                }

                // No size fit, so the text stays at minTextSize and may still overflow.
                setTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize);
            } else {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateTextSize();
    }

    @Override
    public void onTextChanged(final CharSequence text, final int start,
                                 final int before, final int after) {
        super.onTextChanged(text, start, before, after);

        // Also called during construction, when the width is still 0, so no measuring happens
        // before textPaint exists.
        updateTextSize();
    }
}
