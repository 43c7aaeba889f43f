/*
 * Adds nothing of its own; restores and saves state by the id that StateViewModel keeps.
 */
package app.state

import androidx.lifecycle.SavedStateHandle

class RouteViewModel(savedStateHandle: SavedStateHandle) : StateViewModel(savedStateHandle)
