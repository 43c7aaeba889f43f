/*
 * Adds no members; its state is kept through the id held by StateViewModel.
 */
package app.state

import androidx.lifecycle.SavedStateHandle

class TicketsViewModel(savedStateHandle: SavedStateHandle) : StateViewModel(savedStateHandle)
