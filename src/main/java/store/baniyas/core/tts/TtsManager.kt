/*
 * Speaks message text by normalizing it and hashing it to a WAV file in the app cache dir. It
 * plays that file with MediaPlayer, first synthesizing it with the platform TextToSpeech when
 * absent. Progress goes both to the state flow and to each call's onStateChange, LOADING then
 * PLAYING then IDLE, or ERROR. currentPlayingId makes a repeated speak for the same message act as
 * a toggle. After a fresh synthesis the cache is trimmed to fifty files and 10 MB, evicting the
 * least recently modified first.
 */
package store.baniyas.core.tts

import android.content.Context
import android.media.MediaPlayer
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import java.io.File
import java.security.MessageDigest
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class TtsManager(private val context: Context) {

    /**
     * Used by synthesizeAndPlay, which replaces it if it never finished initializing.
     */
    private var tts: TextToSpeech? = null
    /**
     * At most one player is held; playback and stop release the previous one before replacing or
     * clearing it.
     */
    private var mediaPlayer: MediaPlayer? = null
    private val normalizer = TtsTextNormalizer()
    private var isTtsInitialized = false

    private val speechRate = 0.95f
    private val pitch = 1.0f

    private val _state = MutableStateFlow(TtsState.IDLE)
    val state: StateFlow<TtsState> = _state.asStateFlow()

    /**
     * Id of the current request, set in speak and cleared on completion, error or stop; it is what
     * lets a second tap toggle playback off.
     */
    private var currentPlayingId: String? = null

    // Cache settings
    private val maxCacheFiles = 50
    /**
     * cleanCacheDirectory deletes files until both limits hold.
     */
    private val maxCacheSize = 10 * 1024 * 1024 // 10 MB

    init {
        tts = TextToSpeech(context, { status ->
            if (status == TextToSpeech.SUCCESS) {
                val result = tts?.setLanguage(Locale("hi", "IN"))
                if (result != TextToSpeech.LANG_MISSING_DATA &&
                    result != TextToSpeech.LANG_NOT_SUPPORTED
                ) {
                    isTtsInitialized = true
                    tts?.setSpeechRate(speechRate)
                    tts?.setPitch(pitch)
                }
            }
        }, "com.google.android.tts")
    }

    fun speak(messageId: String, text: String, onStateChange: (TtsState) -> Unit) {
        // The same message while loading or playing means toggle off: tapping message "m1" twice
        // stops it instead of restarting.
        if (currentPlayingId == messageId && (_state.value == TtsState.PLAYING || _state.value == TtsState.LOADING)) {
            stop()
            onStateChange(TtsState.IDLE)
            _state.value = TtsState.IDLE
            return
        }

        // Ends any other playback first; stop also clears the id and sets IDLE, so the id and
        // LOADING set next belong to this request.
        stop()
        currentPlayingId = messageId
        onStateChange(TtsState.LOADING)
        _state.value = TtsState.LOADING

        val normalizedText = normalizer.normalize(text)
        // The key comes from normalized text, so "₹100" and "Rs. 100" both normalize to "100
        // rupaye" and share one file.
        val cacheKey = sha256(normalizedText)
        // The 64-hex-char hash forms the name; the prefix and .wav suffix are what
        // cleanCacheDirectory filters on.
        val cacheFile = File(context.cacheDir, "tts_cache_$cacheKey.wav")

        if (cacheFile.exists()) {
            // Play from cache
            cacheFile.setLastModified(System.currentTimeMillis()) // Update LRU timestamp
            playCachedFile(cacheFile, onStateChange)
        } else {
            synthesizeAndPlay(normalizedText, cacheFile, onStateChange)
        }
    }

    private fun playCachedFile(file: File, onStateChange: (TtsState) -> Unit) {
        try {
            // Releases any earlier player before a new one is created.
            mediaPlayer?.release()
            // The new player is held before its setup, so a failed setup below releases it.
            mediaPlayer = MediaPlayer()
            mediaPlayer?.apply {
                setDataSource(file.absolutePath)
                setOnPreparedListener {
                    onStateChange(TtsState.PLAYING)
                    _state.value = TtsState.PLAYING
                    start()
                }
                setOnCompletionListener {
                    // Clearing the id means a later speak of the same message starts anew instead
                    // of toggling.
                    currentPlayingId = null
                    onStateChange(TtsState.IDLE)
                    _state.value = TtsState.IDLE
                    release()
                    mediaPlayer = null
                }
                setOnErrorListener { _, _, _ ->
                    currentPlayingId = null
                    onStateChange(TtsState.ERROR)
                    _state.value = TtsState.ERROR
                    release()
                    mediaPlayer = null
                    // Returning true marks the error handled, so the completion listener is not
                    // also called.
                    true
                }
                // Prepared once the listeners are set, so the prepared event finds its listener.
                prepare()
            }
        } catch (e: Exception) {
            // setDataSource or prepare can throw, for example on an unreadable file; the partly
            // set-up player is released and the request ends in ERROR.
            mediaPlayer?.release()
            mediaPlayer = null
            currentPlayingId = null
            onStateChange(TtsState.ERROR)
            _state.value = TtsState.ERROR
        }
    }

    private fun synthesizeAndPlay(text: String, destFile: File, onStateChange: (TtsState) -> Unit) {
        if (tts == null) {
            onStateChange(TtsState.ERROR)
            _state.value = TtsState.ERROR
            return
        }

        // Compared with callback ids below, so file deletion only follows this utterance.
        val utteranceId = System.currentTimeMillis().toString()

        tts?.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
            override fun onStart(id: String?) {}

            override fun onDone(id: String?) {
                // Synthesis has finished writing destFile, so it is played like a cached file;
                // trimming then runs, evicting the oldest files first.
                playCachedFile(destFile, onStateChange)
                cleanCacheDirectory()
            }

            // A failed or stopped synthesis leaves a partial file, which must not be replayed as
            // cached audio.
            override fun onStop(id: String?, interrupted: Boolean) {
                if (id == utteranceId) destFile.delete()
            }

            @Deprecated("Deprecated in Java")
            override fun onError(id: String?) {
                if (id == utteranceId) destFile.delete()
                currentPlayingId = null
                onStateChange(TtsState.ERROR)
                _state.value = TtsState.ERROR
            }
        })

        if (isTtsInitialized) {
            // The utterance id goes into both the params bundle and the call argument.
            val params = android.os.Bundle().apply {
                putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId)
            }
            tts?.synthesizeToFile(text, params, destFile, utteranceId)
        } else {
            // The engine that never became ready is shut down before it is replaced.
            tts?.shutdown()
            tts = TextToSpeech(context, { status ->
                if (status == TextToSpeech.SUCCESS) {
                    tts?.setLanguage(Locale("hi", "IN"))
                    tts?.setSpeechRate(speechRate)
                    tts?.setPitch(pitch)
                    isTtsInitialized = true
                    tts?.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                        override fun onStart(id: String?) {}
                        // This listener plays the file but does not call cleanCacheDirectory.
                        override fun onDone(id: String?) {
                            playCachedFile(destFile, onStateChange)
                        }
                        override fun onStop(id: String?, interrupted: Boolean) {
                            if (id == utteranceId) destFile.delete()
                        }
                        override fun onError(id: String?) {
                            if (id == utteranceId) destFile.delete()
                            currentPlayingId = null
                            onStateChange(TtsState.ERROR)
                            _state.value = TtsState.ERROR
                        }
                    })
                    val params = android.os.Bundle().apply {
                        putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId)
                    }
                    tts?.synthesizeToFile(text, params, destFile, utteranceId)
                } else {
                    // A failed init ends the request in ERROR with no synthesis.
                    currentPlayingId = null
                    onStateChange(TtsState.ERROR)
                    _state.value = TtsState.ERROR
                }
            })
        }
    }

    fun stop() {
        // tts.stop below also halts a running synthesis, which triggers onStop and deletes that
        // partial file.
        mediaPlayer?.stop()
        mediaPlayer?.release()
        mediaPlayer = null
        tts?.stop()
        currentPlayingId = null
        // Only the flow is set to IDLE here; no onStateChange callback is called, so speak reports
        // the toggle itself.
        _state.value = TtsState.IDLE
    }

    fun shutdown() {
        stop()
        // The field still holds the shut-down engine afterwards.
        tts?.shutdown()
    }

    private fun sha256(text: String): String {
        // Kotlin's toByteArray uses UTF-8, so Devanagari text hashes the same on every call.
        val bytes = MessageDigest.getInstance("SHA-256").digest(text.toByteArray())
        // Each byte is formatted as two lowercase hex digits, turning the 32-byte digest into 64
        // chars; byte -1 becomes "ff".
        return bytes.joinToString("") { "%02x".format(it) }
    }

    private fun cleanCacheDirectory() {
        try {
            val dir = context.cacheDir
            // Only this manager's cache files are counted; a null listing ends cleanup.
            val files = dir.listFiles { _, name -> name.startsWith("tts_cache_") && name.endsWith(".wav") } ?: return

            // Sorted oldest first; speak's setLastModified on cache hits makes this a
            // least-recently-used order.
            val sortedFiles = files.sortedBy { it.lastModified() }

            var totalSize = sortedFiles.sumOf { it.length() }
            var totalFiles = sortedFiles.size

            for (file in sortedFiles) {
                // Stops once both limits hold; with 52 files of 100 KB, only the two oldest are
                // deleted.
                if (totalFiles <= maxCacheFiles && totalSize <= maxCacheSize) break

                val length = file.length()
                // Totals fall only when deletion succeeds, so an undeletable file is skipped and
                // the next one is tried.
                if (file.delete()) {
                    totalSize -= length
                    totalFiles--
                }
            }
        } catch (e: Exception) {
            // Ignore cleanup errors
        }
    }
}
