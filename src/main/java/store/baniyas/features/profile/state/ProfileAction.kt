/*
 * One-off effects for the profile screen: navigating away, or showing a toast message.
 */
package store.baniyas.features.profile.state

sealed class ProfileAction {
    object NavigateToAuth : ProfileAction()
    object NavigateBack : ProfileAction()
    data class ShowToast(val message: String) : ProfileAction()
}
