/*
 * Declares no members; it keeps its state through the inherited StateViewModel.
 */
package app.state

import androidx.lifecycle.SavedStateHandle

class ConnectionViewModel(savedStateHandle: SavedStateHandle) : StateViewModel(savedStateHandle)
