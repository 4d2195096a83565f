/*
 * One-shot UI effects: show a toast message, or navigate back.
 */
package store.baniyas.features.shortage.state

sealed class ShortageAction {
    data class ShowToast(val message: String) : ShortageAction()
    object NavigateBack : ShortageAction()
}
