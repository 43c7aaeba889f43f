/*
 * Declares no members; its state lives in StateIdStore through the inherited StateViewModel.
 */
package app.state

import androidx.lifecycle.SavedStateHandle

class SearchViewModel(savedStateHandle: SavedStateHandle) : StateViewModel(savedStateHandle)
