package viewmodel;

import androidx.lifecycle.SavedStateHandle;

/**
 * The view model of a screen whose state object is kept in store.StateIdStore under the
 * "state_id" of its intent (app.state.StateViewModel does the keeping).
 */
public class StateViewModel extends app.state.StateViewModel {

    public StateViewModel(SavedStateHandle savedStateHandle) {
        super(savedStateHandle);
    }

    public void setState(Object state) {
        saveState(state);
    }
}
