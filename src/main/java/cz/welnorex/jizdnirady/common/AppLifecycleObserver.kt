/*
 * Records whether a lifecycle owner is started by setting a shared flag in onStart and clearing it
 * in onStop. A static accessor lets code without a lifecycle reference read that flag.
 */
package cz.welnorex.jizdnirady.common

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.util.Logger

class AppLifecycleObserver : DefaultLifecycleObserver {
    override fun onStart(owner: LifecycleOwner) {
        Logger.logVerbose(TAG, "onStart")
        started = true
    }

    override fun onStop(owner: LifecycleOwner) {
        Logger.logVerbose(TAG, "onStop")
        started = false
    }

    companion object {
        private const val TAG = "AppLifecycleObserver"

        @Volatile
        private var started = false

        fun isStarted(): Boolean = started
    }
}
