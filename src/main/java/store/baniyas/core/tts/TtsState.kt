/*
 * Playback stages that TtsManager reports through its flow and callbacks.
 */
package store.baniyas.core.tts

enum class TtsState {
    IDLE,
    LOADING,
    PLAYING,
    ERROR
}
