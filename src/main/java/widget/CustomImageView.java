/*
 * An AppCompatImageView subclass that adds no behaviour of its own. The one-argument constructor
 * passes null attributes, so both constructors share one super call.
 */
package widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.appcompat.widget.AppCompatImageView;

public class CustomImageView extends AppCompatImageView {
    public CustomImageView(@NonNull Context context) {
        this(context, null);
    }

    public CustomImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
