/*
 * Adds no members of its own; state is kept through the inherited StateViewModel.
 */
package app.state

import androidx.lifecycle.SavedStateHandle

class CartViewModel(savedStateHandle: SavedStateHandle) : StateViewModel(savedStateHandle)
