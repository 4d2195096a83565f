/*
 * Contract for a speech engine: speak with callbacks, stop, query, release.
 */
package store.baniyas.core.tts

interface TextToSpeechEngine {
    fun speak(text: String, onStart: () -> Unit, onDone: () -> Unit, onError: (String) -> Unit)
    fun stop()
    fun isSpeaking(): Boolean
    fun shutdown()
}
