package store.baniyas.core.ui.components

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow

/**
 * App-wide snackbar queue. BaniyasApp collects [messages] with SnackbarMessageCollector. Messages
 * are buffered, so one sent before the collector starts is still shown.
 */
object SnackbarManager {

    private val channel = Channel<SnackbarMessage>(Channel.BUFFERED)

    val messages: Flow<SnackbarMessage> = channel.receiveAsFlow()

    fun error(message: String) {
        channel.trySend(SnackbarMessage(message, SnackbarType.ERROR))
    }
}
