/*
 * An OkHttp interceptor that adds the stored bearer token to outgoing requests and reacts to 401
 * responses. Login and register requests pass through untouched. Every other request reads the
 * token from TokenManager, and on a 401 it clears the session only if JwtHelper reports that token
 * as expired. runBlocking bridges the suspend token and event APIs into OkHttp's synchronous
 * intercept call, so it blocks the calling network thread.
 */
package store.baniyas.core.network

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

import okhttp3.Interceptor
import okhttp3.Response

import store.baniyas.core.datastore.TokenManager
import store.baniyas.core.utils.JwtHelper
import store.baniyas.core.utils.Logger

@Singleton
class AuthInterceptor @Inject constructor(
    private val tokenManager: TokenManager,
    private val sessionEventBus: SessionEventBus
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        // The match is a substring check on the encoded path, so any path that contains auth/login
        // or auth/register is exempt.
        val path = originalRequest.url.encodedPath
        val method = originalRequest.method

        // 1. LOGIN / REGISTER EXCEPTION:
        // Skip auth header injection & 401 handling for login and registration endpoints
        val isAuthEndpoint = path.contains("auth/login") || path.contains("auth/register")
        if (isAuthEndpoint) {
            return chain.proceed(originalRequest)
        }

        // 2. INJECT AUTHORIZATION HEADER:
        val token = runBlocking { tokenManager.tokenFlow.first() }
        // If the token is null or blank, the request goes out without an Authorization header.
        val authenticatedRequest = if (!token.isNullOrBlank()) {
            originalRequest.newBuilder()
                .header("Authorization", "Bearer $token")
                .build()
        } else {
            originalRequest
        }

        val response = chain.proceed(authenticatedRequest)

        // 3. INTERCEPTOR RESPONSE CLASSIFICATION:
        if (response.code == 401) {
            // Don't logout for 403/404 here! Only 401 can trigger global session expiration.
            val isExpired = JwtHelper.isTokenExpired(token)
            val expTimeSeconds = JwtHelper.getTokenExpirationTime(token)
            val currentTimeSeconds = System.currentTimeMillis() / 1000
            // remainingSeconds is used only for logging. For example, an exp of 1000 with a
            // current time of 940 gives 60, and an unreadable exp gives -1.
            val remainingSeconds = if (expTimeSeconds != null) (expTimeSeconds - currentTimeSeconds) else -1L

            // A 401 with a token that has not expired keeps the session, so a stray 401 does not
            // log the user out.
            if (isExpired) {
                Logger.w(
                    "AuthInterceptor",
                    "Unauthorized request detected: method=$method path=$path. Token is expired (remainingSeconds=$remainingSeconds). Expiry triggered."
                )
                // The token is cleared before SessionExpired is emitted, so listeners that react
                // to the event find no token left.
                runBlocking {
                    tokenManager.clearToken()
                    sessionEventBus.emit(SessionEvent.SessionExpired)
                }
            } else {
                Logger.w(
                    "AuthInterceptor",
                    "Unauthorized request detected: method=$method path=$path. Token is NOT expired yet (remainingSeconds=$remainingSeconds). Bypassing logout."
                )
            }
        }

        // The original response is returned even on a 401, so the caller still sees the 401
        // status.
        return response
    }
}
