/*
 * An empty subclass; StateViewModel restores its state on creation and removes it when cleared.
 */
package app.state

import androidx.lifecycle.SavedStateHandle

class SettingsViewModel(savedStateHandle: SavedStateHandle) : StateViewModel(savedStateHandle)
