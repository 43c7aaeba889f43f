/*
 * An auto-complete text field that filters whatever text is present, including none, so
 * suggestions can show without typing. Filtering runs on every gain of focus, but only once an
 * adapter is set. While the suggestion popup is showing, the soft keyboard is hidden before a key
 * event reaches the input method.
 */
package cz.welnorex.jizdnirady.lib.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.datepicker.AppClickListener;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

public class InstantAutoComplete extends AppCompatAutoCompleteTextView
{
  public InstantAutoComplete(final Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setOnClickListener(new AppClickListener(this, 15));
  }

  public InstantAutoComplete(final Context context, AttributeSet attrs) {
    super(context, attrs);
    setOnClickListener(new AppClickListener(this, 15));
  }

  public InstantAutoComplete(Context context) {
    super(context);
    setOnClickListener(new AppClickListener(this, 15));
  }

  @Override
  public final boolean enoughToFilter() {
    // Returning true means any text length, even zero, is enough to filter.
    return true;
  }

  @Override
  public final void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
    super.onFocusChanged(focused, direction, previouslyFocusedRect);
    if (focused && getAdapter() != null) {
      // The current text is filtered on gaining focus, so suggestions appear at once.
      performFiltering(getText(), 0);
    }
  }

  @Override
  public final boolean onKeyPreIme(int keyCode, KeyEvent keyEvent)
  {
    if (isPopupShowing()) {
      InputMethodManager mgr = (InputMethodManager) getContext().getSystemService(getContext().INPUT_METHOD_SERVICE);
      // The keyboard is hidden first, and the key event is then still passed on to the superclass.
      mgr.hideSoftInputFromWindow(getWindowToken(),0);
    }
    return super.onKeyPreIme(keyCode, keyEvent);
  }

  public void setOnSizeChangeListener(OnSizeChangeListener l) {
  }

  @Override
  public final void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
  }

  @Override
  public final void performFiltering(CharSequence text, int keyCode){
    // The superclass filters through the adapter's filter, so with no adapter the call is skipped,
    // whether it comes from focus or from typing.
    if(getAdapter()!=null){
      super.performFiltering(text, keyCode);
    }
  }
}
