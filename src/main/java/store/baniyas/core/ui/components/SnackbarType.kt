/*
 * Categories a snackbar message can carry; INFO is the default type.
 */
package store.baniyas.core.ui.components

enum class SnackbarType {
    SUCCESS, ERROR, WARNING, INFO
}
