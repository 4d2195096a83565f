/*
 * One-off khata events: a toast with message text, or signals that a save or delete finished.
 */
package store.baniyas.features.khata.state

sealed interface KhataAction {
    data class ShowToast(val message: String) : KhataAction
    object SaveSuccess : KhataAction
    object DeleteSuccess : KhataAction
}
