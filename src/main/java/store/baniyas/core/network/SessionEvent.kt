package store.baniyas.core.network

/**
 * App-wide session events sent through SessionEventBus.
 */
sealed class SessionEvent {
    /** A 401 arrived with an expired token; the token has already been cleared. */
    object SessionExpired : SessionEvent()
}
