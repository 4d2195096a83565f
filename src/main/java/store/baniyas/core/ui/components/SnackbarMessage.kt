/*
 * Message text paired with a snackbar type, defaulting to INFO.
 */
package store.baniyas.core.ui.components

data class SnackbarMessage(
    val message: String,
    val type: SnackbarType = SnackbarType.INFO
)
