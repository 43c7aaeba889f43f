/*
 * An empty subclass that relies on StateViewModel to save, restore and clear its state.
 */
package app.state

import androidx.lifecycle.SavedStateHandle

class OrderViewModel(savedStateHandle: SavedStateHandle) : StateViewModel(savedStateHandle)
