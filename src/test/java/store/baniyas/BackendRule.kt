package store.baniyas

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import java.net.URI
import org.junit.rules.ExternalResource
import store.baniyas.stubs.backend.BackendServer

/** Runs the backend replacement at the address the app's base-URL setting names. */
class BackendRule : ExternalResource() {
    var server: BackendServer? = null
        private set

    val port: Int
        get() = URI(ApplicationProvider.getApplicationContext<Context>().getString(R.string.api_base_url)).port

    override fun before() {
        start()
    }

    override fun after() {
        stop()
    }

    fun start() {
        if (server == null) server = BackendServer.start(port)
    }

    fun stop() {
        server?.stop()
        server = null
    }
}
