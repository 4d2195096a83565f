/*
 * Draws the end of a payment as one centred column of icon, title, message, optional detail and
 * button. PaymentSuccessScreen fills it with a check icon and a button that calls onHome. The
 * failed screen reuses PaymentResult with an error tint and a detail line. The success screen has
 * no top bar, so onHome is its only way out.
 */
package store.baniyas.features.subscription.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import store.baniyas.R
import store.baniyas.core.ui.components.AppButton
import store.baniyas.core.ui.theme.spacing

@Composable
fun PaymentSuccessScreen(onHome: () -> Unit) {
    // The Scaffold's padding is passed down so that PaymentResult applies it before its own
    // spacing.
    Scaffold { padding ->
        PaymentResult(
            padding = padding,
            icon = Icons.Default.CheckCircle,
            tint = Color(0xFF117A65),
            title = stringResource(R.string.payment_success_title),
            message = stringResource(R.string.payment_success_message),
            buttonText = stringResource(R.string.payment_success_home),
            onButton = onHome
        )
    }
}

/** A payment's outcome: icon, title, message, an optional detail line and one button. */
@Composable
internal fun PaymentResult(
    padding: PaddingValues,
    icon: ImageVector,
    tint: Color,
    title: String,
    message: String,
    buttonText: String,
    onButton: () -> Unit,
    detail: String? = null
) {
    // The Scaffold padding comes first and the large spacing sits inside it. spacedBy with
    // CenterVertically keeps fixed gaps between items and centres the whole group vertically.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(padding)
            .padding(MaterialTheme.spacing.large),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(MaterialTheme.spacing.medium, Alignment.CenterVertically)
    ) {
        // The icon has no content description, because the title below states the outcome and the
        // icon is only decoration.
        Icon(
            imageVector = icon,
            contentDescription = null,
            tint = tint,
            modifier = Modifier.size(96.dp)
        )
        Text(
            text = title,
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold
        )
        Text(
            text = message,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center
        )
        // The detail is drawn only when it is non-null, and always in the error colour whatever
        // tint the icon has. The success screen never passes one.
        detail?.let {
            Text(
                text = it,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.error,
                textAlign = TextAlign.Center
            )
        }
        // The button is full width, so the single action spans the padded column.
        AppButton(
            text = buttonText,
            onClick = onButton,
            modifier = Modifier.fillMaxWidth()
        )
    }
}
