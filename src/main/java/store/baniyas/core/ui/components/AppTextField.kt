/*
 * Wraps OutlinedTextField with the app's shape and maps optional parameters to its slots: a null
 * placeholder or errorMessage leaves that slot empty, and errorMessage alone decides the error
 * state. It holds no state; the caller owns value and updates it in onValueChange.
 */
package store.baniyas.core.ui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import store.baniyas.core.ui.theme.radius

/**
 * A non-null errorMessage marks the field as invalid and is shown under it. Password fields hide
 * their text.
 */
@Composable
fun AppTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    placeholder: String? = null,
    errorMessage: String? = null,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    enabled: Boolean = true,
    isPassword: Boolean = false,
    singleLine: Boolean = true
) {
    // fillMaxWidth is added after the caller's modifier, so the field takes the full width it is
    // offered.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.fillMaxWidth(),
        enabled = enabled,
        label = { Text(label) },
        placeholder = if (placeholder != null) {
            { Text(placeholder) }
        } else null,
        supportingText = if (errorMessage != null) {
            { Text(errorMessage) }
        } else null,
        isError = errorMessage != null,
        visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = keyboardOptions,
        singleLine = singleLine,
        shape = RoundedCornerShape(MaterialTheme.radius.medium)
    )
}
