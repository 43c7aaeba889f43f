package navigation;

/** An activity whose Back is offered to listeners first, the last added first. */
public interface BackPressedListenerRegistry {

    void addOnBackPressedListener(OnBackPressedListener listener);

    void removeOnBackPressedListener(OnBackPressedListener listener);
}
