package widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import imageviewbase.BaseImageView;

public class CustomImageView extends BaseImageView {
    public CustomImageView(@NonNull Context context) {
        // Delegates with null attributes, so programmatic creation follows the XML path.
        this(context, null);
    }

    public CustomImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
