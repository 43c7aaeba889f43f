/*
 * Keeps a checkable button's checked flag across view state saves: writeToParcel writes it after
 * the superclass state as a boxed Boolean, and the parcel constructor reads it back in that same
 * order.
 */
package cz.welnorex.jizdnirady.lib.view;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import com.google.android.gms.common.internal.ViewSavedStateCreator;

/**
 * Holder of the CheckableImageButton nested classes.
 */
public class CheckableImageButton {

    public static class SavedState extends View.BaseSavedState
    {
      boolean checked;

      /**
       * The int is never read; the parcel goes straight to the private constructor.
       */
      public SavedState(int ignored, Parcel in)
      {
        this(in);
      }

      public SavedState(Parcelable superState)
      {
        super(superState);
      }

      @Override
      public void writeToParcel(Parcel out, int flags)
      {
        super.writeToParcel(out, flags);
        out.writeValue(checked);
      }

      public static final Parcelable.Creator<CheckableImageButton.SavedState> CREATOR = new ViewSavedStateCreator(6);

      private SavedState(Parcel in) {
        super(in);
        // The value read here is unboxed into a boolean, so a null in its place throws.
        checked = (Boolean)in.readValue(null);
      }
    }
}
