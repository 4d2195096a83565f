package store.baniyas.core.network

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * One shared bus between AuthInterceptor (sender) and RootViewModel (reader). Events are not
 * replayed, so an event sent while nobody collects is lost.
 */
@Singleton
class SessionEventBus @Inject constructor() {

    private val _events = MutableSharedFlow<SessionEvent>()
    val events: SharedFlow<SessionEvent> = _events.asSharedFlow()

    /**
     * Suspends until every current collector has taken the event.
     */
    suspend fun emit(event: SessionEvent) {
        _events.emit(event)
    }
}
