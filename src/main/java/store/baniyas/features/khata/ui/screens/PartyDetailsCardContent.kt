/*
 * Draws the header card of one party: its name, a line joining phone and type, a divider, then the
 * balance row. It reads only the given party and isDark and keeps no state of its own.
 */
package store.baniyas.features.khata.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import store.baniyas.R
import store.baniyas.core.ui.theme.spacing
import store.baniyas.features.khata.model.KhataParty

/**
 * Body of the party card on the party details screen: name, phone and type, then the balance.
 */
@Composable
fun PartyDetailsCardContent(party: KhataParty, isDark: Boolean) {
    Column(modifier = Modifier.padding(MaterialTheme.spacing.medium)) {
        Text(party.name, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        // Known types map to their string resources, and any other value is shown as stored.
        val typeLabel = when (party.type) {
            "CUSTOMER" -> stringResource(R.string.khata_party_customer)
            "SUPPLIER" -> stringResource(R.string.khata_party_supplier)
            else -> party.type
        }
        // The phone is left out when null or blank, so the line reads like "98765 43210 ·
        // Customer" or just "Customer".
        Text(
            listOfNotNull(party.phone?.takeIf { it.isNotBlank() }, typeLabel).joinToString(" · "),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        // The divider uses the same light and dark greys as the party list row borders, picked by
        // the caller's isDark.
        HorizontalDivider(
            modifier = Modifier.padding(vertical = MaterialTheme.spacing.mediumSmall),
            color = if (isDark) Color(0xFF2C313A) else Color(0xFFECECEC)
        )
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                stringResource(R.string.khata_balance),
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.titleMedium
            )
            // The balance is right-aligned after a label that takes the free width through weight
            // 1f.
            BalanceText(party.balance, horizontalAlignment = Alignment.End)
        }
    }
}
