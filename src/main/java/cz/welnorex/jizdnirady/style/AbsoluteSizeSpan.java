/*
 * Subclass of Android's AbsoluteSizeSpan, marked as a CustomSpan for CustomHtml's tag handler.
 */
package cz.welnorex.jizdnirady.style;

public class AbsoluteSizeSpan extends android.text.style.AbsoluteSizeSpan implements CustomSpan {

    public AbsoluteSizeSpan(int size) {
        super(size);
    }
}
