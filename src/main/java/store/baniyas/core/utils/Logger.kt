package store.baniyas.core.utils

import android.util.Log

/**
 * Thin wrapper over android.util.Log.
 */
object Logger {
    fun w(tag: String, message: String) {
        Log.w(tag, message)
    }
}
