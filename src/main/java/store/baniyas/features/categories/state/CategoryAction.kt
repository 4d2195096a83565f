/*
 * Closed set of one-off UI effects: messages, a limit-reached sheet and backward navigation.
 */
package store.baniyas.features.categories.state

sealed class CategoryAction {
    data class ShowToast(val message: String) : CategoryAction()
    data class ShowSnackbar(val message: String) : CategoryAction()
    object ShowLimitReachedSheet : CategoryAction()
    object NavigateBack : CategoryAction()
}
