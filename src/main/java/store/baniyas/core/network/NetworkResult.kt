package store.baniyas.core.network

import com.google.gson.JsonParser
import kotlin.coroutines.cancellation.CancellationException
import retrofit2.HttpException
import retrofit2.Response

/**
 * Outcome of a call that may fail. There are exactly two cases, so a `when` over them needs no
 * else branch. Error carries no data, so one Error fits a NetworkResult of any type.
 */
sealed class NetworkResult<out T> {
    /**
     * isFromCache is true when data comes from the local database or was only queued for sync,
     * not confirmed by the server.
     */
    data class Success<out T>(val data: T, val isFromCache: Boolean = false) : NetworkResult<T>()

    /**
     * exception is an IOException when the server could not be reached, and a
     * retrofit2.HttpException when it answered with a non-2xx status.
     */
    data class Error(val exception: Exception) : NetworkResult<Nothing>()
}

/**
 * Runs one Retrofit call and wraps its outcome. A 2xx becomes Success with the body; a 2xx
 * without a body (as for the Response<Unit> endpoints answering 204) becomes Success(Unit).
 * A non-2xx becomes Error(HttpException(response)), so callers can read code() and errorBody().
 * A thrown exception, e.g. the IOException of a network failure, becomes Error holding that same
 * exception; cancellation is rethrown.
 */
suspend fun <T> safeApiCall(call: suspend () -> Response<T>): NetworkResult<T> {
    return try {
        val response = call()
        if (response.isSuccessful) {
            // Only the Response<Unit> endpoints are expected to answer without a body.
            @Suppress("UNCHECKED_CAST")
            NetworkResult.Success(response.body() ?: Unit as T)
        } else {
            NetworkResult.Error(HttpException(response))
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        NetworkResult.Error(e)
    }
}

/**
 * Text to show for a failed call: the "message" of an HttpException's JSON error body
 * ({"message": "..."}) when there is one, else the exception's own message.
 */
fun getApiErrorMessage(e: Throwable): String {
    if (e is HttpException) {
        try {
            // The error body can be read only once. A missing or non-object body throws here and
            // falls through to the catch.
            val errorBody = e.response()?.errorBody()?.string()
            JsonParser.parseString(errorBody).asJsonObject.get("message")?.asString?.let { return it }
        } catch (ignored: Exception) {
            // Unparsable error body: fall back to the exception's own message
        }
    }
    return e.message ?: "An unexpected error occurred"
}
