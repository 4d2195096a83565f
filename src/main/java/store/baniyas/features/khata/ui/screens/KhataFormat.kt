package store.baniyas.features.khata.ui.screens

import androidx.compose.ui.graphics.Color
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs

/** Colour of what the user will get (positive balances, GOT entries). */
internal val KhataGreen = Color(0xFF10B981)

/** Colour of what the user will give (negative balances, GAVE entries). */
internal val KhataRed = Color(0xFFEF4444)

private const val ISO_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"

/** "₹1,250.50", or "-₹300.00" for a negative amount. */
internal fun formatAmount(amount: Double): String =
    (if (amount < 0) "-₹" else "₹") + String.format(Locale.US, "%,.2f", abs(amount))

/** The current time as the UTC ISO text the server uses for transactionDate. */
internal fun nowIsoDate(): String =
    SimpleDateFormat(ISO_PATTERN, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date())

/** An ISO transactionDate shown in local time, e.g. "05 Mar 2025, 04:30 PM"; other text is shown as is. */
internal fun formatDate(isoDate: String): String {
    val parsed = runCatching {
        SimpleDateFormat(ISO_PATTERN, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(isoDate)
    }.getOrNull() ?: return isoDate
    return SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()).format(parsed)
}
