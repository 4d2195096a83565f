/*
 * Collects a flow of KhataAction values and turns each into a UI effect; actions with no branch
 * below are ignored.
 */
package store.baniyas.features.khata.ui.screens

import android.content.Context
import android.widget.Toast
import kotlinx.coroutines.flow.FlowCollector
import store.baniyas.features.khata.state.KhataAction

class KhataActionCollector(
    private val context: Context,
    private val onBackClick: () -> Unit
) : FlowCollector<KhataAction> {
    override suspend fun emit(action: KhataAction) {
        when (action) {
            is KhataAction.ShowToast -> {
                // Toast.makeText needs a thread with a Looper, so collect this on the main thread.
                Toast.makeText(context, action.message, Toast.LENGTH_SHORT).show()
            }
            is KhataAction.DeleteSuccess -> {
                onBackClick()
            }
            else -> {}
        }
    }
}
