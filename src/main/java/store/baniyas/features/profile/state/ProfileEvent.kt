/*
 * Inputs the profile screen can send: fetches that carry a forceRefresh flag, profile edits,
 * settings toggles, logout, and clearing the update status.
 */
package store.baniyas.features.profile.state

sealed class ProfileEvent {
    data class FetchProfile(val forceRefresh: Boolean) : ProfileEvent()
    data class FetchSubscription(val forceRefresh: Boolean) : ProfileEvent()
    data class FetchPaymentHistory(val forceRefresh: Boolean) : ProfileEvent()
    data class UpdateProfile(val name: String, val phone: String) : ProfileEvent()
    data class ToggleNotifications(val isEnabled: Boolean) : ProfileEvent()
    data class ToggleDarkMode(val isDark: Boolean) : ProfileEvent()
    object Logout : ProfileEvent()
    /**
     * Carries no data, so one shared instance is used for every dispatch.
     */
    object ClearUpdateStatus : ProfileEvent()
}
