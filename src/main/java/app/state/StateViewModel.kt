package app.state

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import store.StateIdStore

abstract class StateViewModel(
    val savedStateHandle: SavedStateHandle
) : ViewModel() {

    var state: Any? = null
        private set

    init {
        // Reuses the id kept in `SavedStateHandle` so state survives process recreation.
        savedStateHandle.get<String>("state_id")?.let { restoreState(it) }
    }


    fun restoreState(id: String?) {
        // A null id clears in-memory state but leaves any stored id untouched.
        if (id == null) { state = null; return }
        // Storing the id makes later `saveState` calls overwrite this same store entry.
        savedStateHandle["state_id"] = id
        state = StateIdStore.restore(id)
    }

    /**
     * Save UI state object.
     * - Stores object in [StateIdStore]
     * - Writes a generated id into [SavedStateHandle] when none is stored yet
     * - Keeps object in memory for immediate use
     */
    fun saveState(state: Any) {
        this.state = state
        val existing = savedStateHandle.get<String>("state_id")
        // Keeps one store entry per ViewModel by reusing the id once assigned.
        if (existing != null) {
            StateIdStore.save(existing, state)
        } else {
            val id = StateIdStore.newId(state)
            savedStateHandle["state_id"] = id
        }
    }

    override fun onCleared() {
        savedStateHandle.get<String>("state_id")?.let {
            StateIdStore.remove(it)
        }
        super.onCleared()
    }

    companion object
}
