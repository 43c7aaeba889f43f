package navigation;

/** Asked first when Back is pressed; true consumes it. */
public interface OnBackPressedListener {

    boolean onBackPressed();
}
