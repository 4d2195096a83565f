package store.baniyas.features.categories.state

import android.content.Context

/**
 * Toast and navigation live here; CategoryUiState holds no field for either.
 */
sealed class CategoryAction {
    data class ShowToast(val message: String) : CategoryAction()
    data class ShowSnackbar(val message: String) : CategoryAction()
    object ShowLimitReachedSheet : CategoryAction()
    object NavigateBack : CategoryAction()
}

/**
 * Action messages are plain text already, so the context is not needed to resolve them.
 */
fun String.asString(context: Context): String = this
