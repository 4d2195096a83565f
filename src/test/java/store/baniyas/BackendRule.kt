package store.baniyas

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import store.baniyas.core.datastore.TokenManager
import store.baniyas.stubs.backend.BackendServer

/**
 * Runs the backend replacement at the address the app's base-URL setting names, and starts each
 * test with no saved token, or with the one [session] makes (the token's DataStore outlives an
 * Application within one test JVM).
 * Outer to the compose rule, so the server runs before MainActivity starts.
 */
class BackendRule(private val session: (BackendRule.() -> String)? = null) : ExternalResource() {
    private var server: BackendServer? = null
    private var running = false
    private val context: Context get() = ApplicationProvider.getApplicationContext()
    private val baseUrl: String get() = context.getString(R.string.api_base_url)

    /** The token saved before the app starts, made by [session] once the server runs. */
    var token: String? = null
        private set

    override fun before() {
        start()
        runBlocking {
            val tokens = TokenManager(context)
            tokens.clearToken()
            token = session?.invoke(this@BackendRule)?.also { tokens.saveToken(it) }
        }
    }

    override fun after() {
        stop()
        server = null
    }

    /** Starts the server, or makes it reachable again with its data after [stop]. */
    fun start() {
        val port = URI(baseUrl).port
        if (!running) server?.listen(port) ?: run { server = BackendServer.start(port) }
        running = true
    }

    /** Makes the server unreachable; its data stays for [start]. */
    fun stop() {
        if (running) server?.stop()
        running = false
    }

    /** Registers an account directly on the server and returns its token. */
    fun register(email: String, password: String = PASSWORD, name: String = "Asha Shop"): String {
        call("POST", "auth/register", mapOf("name" to name, "email" to email, "phone" to "9876543210", "password" to password))
        return call("POST", "auth/login", mapOf("email" to email, "password" to password))
            .asJsonObject["accessToken"].asString
    }

    /** One JSON call to the server; fails on a non-2xx answer. */
    fun call(method: String, path: String, body: Any? = null, token: String? = null): JsonElement {
        val connection = URL(baseUrl + path).openConnection() as HttpURLConnection
        connection.requestMethod = method
        token?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
        if (body != null) {
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(Gson().toJson(body).toByteArray()) }
        }
        check(connection.responseCode in 200..299) { "$method $path: ${connection.responseCode}" }
        return connection.inputStream.use { JsonParser.parseString(it.readBytes().decodeToString()) }
    }

    companion object {
        const val PASSWORD = "secret123"
    }
}
