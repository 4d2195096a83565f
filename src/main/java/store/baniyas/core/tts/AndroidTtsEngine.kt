/*
 * Wraps the platform TextToSpeech behind TextToSpeechEngine with a Hindi (India) voice at the
 * configured rate and pitch. Construction starts the engine's asynchronous init, and its callback
 * marks the engine ready only when the language is usable. speak installs a listener that forwards
 * to the caller's callbacks, then speaks at once if ready. If the engine is not ready, speak
 * replaces it and speaks from the new engine's init callback. stop, isSpeaking and shutdown
 * delegate to whichever engine the field holds.
 */
package store.baniyas.core.tts

import android.content.Context
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import java.util.Locale

class AndroidTtsEngine(
    private val context: Context,
    private val speechRate: Float = 0.95f,
    private val pitch: Float = 1.0f
) : TextToSpeechEngine {
    /**
     * Set in init and possibly replaced in speak; the init callbacks reach the engine through this
     * field, not through a local.
     */
    private var tts: TextToSpeech? = null
    /**
     * True only after a successful init whose language result is neither missing-data nor
     * not-supported; speak uses it to choose between speaking now and rebuilding the engine.
     */
    private var isInitialized = false

    init {
        tts = TextToSpeech(context, { status ->
            if (status == TextToSpeech.SUCCESS) {
                // setLanguage returns a status code; any value other than the two rejected below,
                // such as LANG_AVAILABLE or LANG_COUNTRY_AVAILABLE, counts as usable.
                val result = tts?.setLanguage(Locale("hi", "IN"))
                if (result != TextToSpeech.LANG_MISSING_DATA &&
                    result != TextToSpeech.LANG_NOT_SUPPORTED
                ) {
                    isInitialized = true
                    tts?.setSpeechRate(speechRate)
                    tts?.setPitch(pitch)
                }
            }
        }, "com.google.android.tts")
    }

    override fun speak(
        text: String,
        onStart: () -> Unit,
        onDone: () -> Unit,
        onError: (String) -> Unit
    ) {
        if (tts == null) {
            onError("TTS engine is null")
            return
        }

        // Timestamp id tags the utterance; the listener ignores ids, so this id is only passed
        // through to the engine.
        val utteranceId = System.currentTimeMillis().toString()

        // The engine keeps one listener, so each call replaces the previous call's listener and
        // callbacks.
        tts?.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
            override fun onStart(id: String?) {
                onStart()
            }

            override fun onDone(id: String?) {
                onDone()
            }

            @Deprecated("Deprecated in Java")
            @Suppress("DEPRECATION")
            override fun onError(id: String?) {
                onError.invoke("Speech playback failed")
            }

            // This overload carries the engine's error code, which is included in the message
            // given to onError.
            override fun onError(id: String?, errorCode: Int) {
                 onError.invoke("Speech playback failed with code $errorCode")
            }
        })

        if (isInitialized) {
            // QUEUE_FLUSH drops any queued or playing utterance, so only the latest text is
            // spoken.
            tts?.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId)
        } else {
            // Not ready yet: shut the old engine down, create a new one and speak once it has
            // initialized
            tts?.shutdown()
            tts = TextToSpeech(context, { status ->
                if (status == TextToSpeech.SUCCESS) {
                    // Unlike the constructor's callback, this path sets isInitialized without
                    // checking setLanguage's result.
                    tts?.setLanguage(Locale("hi", "IN"))
                    tts?.setSpeechRate(speechRate)
                    tts?.setPitch(pitch)
                    isInitialized = true
                    tts?.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                        override fun onStart(id: String?) { onStart() }
                        override fun onDone(id: String?) { onDone() }
                        override fun onError(id: String?) { onError.invoke("Speech playback failed") }
                    })
                    tts?.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId)
                } else {
                    onError("Failed to initialize system TTS")
                }
            })
        }
    }

    override fun stop() {
        tts?.stop()
    }

    override fun isSpeaking(): Boolean {
        // A null engine reports false, since null == true is false.
        return tts?.isSpeaking == true
    }

    override fun shutdown() {
        // Speech is stopped before the engine releases its resources.
        tts?.stop()
        tts?.shutdown()
    }
}
