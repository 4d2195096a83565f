package store.baniyas.core.network

import kotlinx.coroutines.flow.Flow

/**
 * Reports whether the device currently has a network connection.
 */
interface NetworkMonitor {
    /**
     * Emits the current state on collection, then each change: true = online, false = offline.
     */
    fun isOnline(): Flow<Boolean>
}
