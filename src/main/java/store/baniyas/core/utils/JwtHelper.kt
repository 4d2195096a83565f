package store.baniyas.core.utils

import com.google.gson.JsonParser
import java.util.Base64

/**
 * Reads the `exp` claim of a JWT without checking its signature; the server does that.
 */
object JwtHelper {

    /**
     * True only when the token's `exp` can be read and is not in the future. A null, blank or
     * unreadable token is not expired: it is simply absent (as on logout, where the token is
     * cleared before the request), so a 401 then must not be taken for an expired session.
     */
    fun isTokenExpired(token: String?): Boolean {
        val expiresAt = getTokenExpirationTime(token) ?: return false
        return expiresAt <= System.currentTimeMillis() / 1000
    }

    /**
     * The `exp` claim in epoch seconds, or null when the token is null, blank or has no readable
     * `exp`.
     */
    fun getTokenExpirationTime(token: String?): Long? {
        if (token.isNullOrBlank()) return null
        return try {
            // header.payload.signature; the payload is base64url JSON, usually without padding.
            val payload = token.split(".")[1]
            val json = String(Base64.getUrlDecoder().decode(payload), Charsets.UTF_8)
            JsonParser.parseString(json).asJsonObject.get("exp")?.asLong
        } catch (e: Exception) {
            null
        }
    }
}
