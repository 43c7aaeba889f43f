package cz.welnorex.jizdnirady.lib.view;

/** Told the new and old size of a view. */
public interface OnSizeChangeListener {

    void onSizeChanged(int w, int h, int oldw, int oldh);
}
