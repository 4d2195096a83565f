package store.baniyas.features.categories.state

/**
 * Toast and navigation live here; CategoryUiState holds no field for either.
 */
sealed class CategoryAction {
    data class ShowToast(val message: String) : CategoryAction()
    object NavigateBack : CategoryAction()
}
