/*
 * Lists the ledger parties with the lena and dena totals and lets the user filter them by name or
 * phone. It opens a form dialog to add or edit a party and a confirm dialog to delete one. The
 * view model supplies the parties, totals, search query and the loading and save flags; the screen
 * itself keeps only which dialog is open and for which party. Every path that opens the form calls
 * resetSaveState first, and the saveSuccess effect closes the form. Tapping a row hands the party
 * id to onPartySelected.
 */
package store.baniyas.features.khata.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import store.baniyas.R
import store.baniyas.core.ui.components.AppConfirmDialog
import store.baniyas.core.ui.components.AppTextField
import store.baniyas.core.ui.components.AppTopBar
import store.baniyas.core.ui.components.EmptyState
import store.baniyas.core.ui.components.ErrorState
import store.baniyas.core.ui.components.LoadingComponent
import store.baniyas.core.ui.components.SyncStatusIndicator
import store.baniyas.core.ui.theme.radius
import store.baniyas.core.ui.theme.spacing
import store.baniyas.features.khata.model.KhataParty
import store.baniyas.features.khata.state.KhataUiState
import store.baniyas.features.khata.viewmodel.KhataViewModel

/**
 * Parties with their balances, the lena/dena totals, search, and add/edit/delete of a party.
 */
@Composable
fun KhataScreen(
    viewModel: KhataViewModel,
    onPartySelected: (String) -> Unit,
    onBack: () -> Unit
) {
    val state by viewModel.uiState.collectAsState()
    // Count of queued operations and whether a sync is running, both passed to the indicator above
    // the totals.
    val pendingOperationsCount by viewModel.pendingOperationsCount.collectAsState()
    val isSyncing by viewModel.isSyncing.collectAsState()
    val context = LocalContext.current

    // The party form is open while showPartyDialog is true; partyToEdit null means a new party.
    var showPartyDialog by remember { mutableStateOf(false) }
    var partyToEdit by remember { mutableStateOf<KhataParty?>(null) }
    // Non-null while the delete confirmation for that party is showing.
    var partyToDelete by remember { mutableStateOf<KhataParty?>(null) }

    // A deleted party only leaves the list, so DeleteSuccess has no screen to close here.
    LaunchedEffect(Unit) {
        // The collector runs until the screen leaves composition, which cancels this effect.
        viewModel.actions.collect(KhataActionCollector(context) {})
    }

    // A saved party closes the form and clears the save flags for the next form.
    LaunchedEffect(state.saveSuccess) {
        if (state.saveSuccess) {
            showPartyDialog = false
            viewModel.resetSaveState()
        }
    }

    // The view model only stores the query, so the list is filtered here by name or phone.
    val filteredParties = remember(state.parties, state.searchQuery) {
        // Recomputed only when the parties or the query change. Example: the query " ram " trims
        // to "ram" and matches "Ramesh" in any case. The query "987" matches any phone containing
        // "987", and a party with no phone never matches on phone.
        val query = state.searchQuery.trim()
        // An empty query keeps the list as given, without filtering.
        if (query.isEmpty()) state.parties
        else state.parties.filter { party ->
            party.name.contains(query, ignoreCase = true) || party.phone?.contains(query) == true
        }
    }
    // Resets first. A saveSuccess still true would make the effect above close the new form at
    // once, and an old saveError would show inside it.
    val openAddDialog = {
        viewModel.resetSaveState()
        partyToEdit = null
        showPartyDialog = true
    }
    // Used by both pull-to-refresh and the error retry. It reloads the parties and the totals,
    // passing true to each fetch.
    val refresh = {
        viewModel.fetchParties(true)
        viewModel.fetchSummary(true)
    }

    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = { AppTopBar(title = stringResource(R.string.nav_khata), onBackClick = onBack) },
        floatingActionButton = {
            FloatingActionButton(onClick = openAddDialog) {
                Icon(Icons.Default.Add, contentDescription = stringResource(R.string.khata_add_party))
            }
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(horizontal = MaterialTheme.spacing.medium),
            verticalArrangement = Arrangement.spacedBy(MaterialTheme.spacing.small)
        ) {
            SyncStatusIndicator(syncOperationsCount = pendingOperationsCount, isSyncing = isSyncing)
            KhataTotals(state)
            // Each keystroke goes to the view model, and the new state.searchQuery then drives
            // filteredParties.
            AppTextField(
                value = state.searchQuery,
                onValueChange = viewModel::onSearchQueryChanged,
                label = stringResource(R.string.khata_search_placeholder),
                modifier = Modifier.fillMaxWidth()
            )
            Box(modifier = Modifier.fillMaxSize()) {
                // Order matters here. The spinner and the error appear only while no parties are
                // loaded, so a running or failed refresh keeps an existing list on screen. An
                // empty filtered list, whether there are no parties at all or none match the
                // query, shows the empty state with an add button.
                when {
                    state.isLoading && state.parties.isEmpty() -> LoadingComponent()
                    // state is a delegated property, so partiesError cannot be smart-cast here;
                    // the empty fallback only satisfies the type.
                    state.partiesError != null && state.parties.isEmpty() -> ErrorState(
                        message = state.partiesError ?: "",
                        onRetry = refresh
                    )
                    filteredParties.isEmpty() -> EmptyState(
                        title = stringResource(R.string.khata_empty_title),
                        description = stringResource(R.string.khata_empty_desc),
                        buttonText = stringResource(R.string.khata_add_party),
                        onButtonClick = openAddDialog
                    )
                    else -> PullToRefreshBox(
                        isRefreshing = state.isLoading,
                        onRefresh = refresh,
                        modifier = Modifier.fillMaxSize()
                    ) {
                        LazyColumn(verticalArrangement = Arrangement.spacedBy(MaterialTheme.spacing.small)) {
                            // Rows are keyed by party id, so each row keeps its identity as
                            // filtering adds and removes parties around it.
                            items(filteredParties, key = { it.id }) { party ->
                                PartyRow(
                                    party = party,
                                    onClick = { onPartySelected(party.id) },
                                    onEditClick = {
                                        viewModel.resetSaveState()
                                        partyToEdit = party
                                        showPartyDialog = true
                                    },
                                    onDeleteClick = { partyToDelete = party }
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    // The form lives only while showPartyDialog is true. Cancel or an outside tap hides it and
    // clears the save flags, and so does the saveSuccess effect above. After Save the dialog stays
    // open, showing isSaving and any saveError, until success is reported. partyToEdit is read at
    // tap time to choose between add and update.
    if (showPartyDialog) {
        PartyFormDialog(
            party = partyToEdit,
            isSaving = state.isSaving,
            saveError = state.saveError,
            onSave = { name, phone, type ->
                val editing = partyToEdit
                if (editing == null) viewModel.addParty(name, phone, type)
                else viewModel.updateParty(editing.id, name, phone, type)
            },
            onDismiss = {
                showPartyDialog = false
                viewModel.resetSaveState()
            }
        )
    }

    // Clearing partyToDelete before calling deleteParty closes the dialog at once; the result is
    // not awaited here.
    partyToDelete?.let { party ->
        AppConfirmDialog(
            title = stringResource(R.string.khata_delete_party),
            message = stringResource(R.string.khata_delete_party_msg, party.name),
            onConfirm = {
                partyToDelete = null
                viewModel.deleteParty(party.id)
            },
            onDismiss = { partyToDelete = null },
            confirmText = stringResource(R.string.khata_delete),
            cancelText = stringResource(R.string.khata_cancel)
        )
    }
}

/** The two totals: what parties owe the user (lena) and what the user owes (dena). */
@Composable
private fun KhataTotals(state: KhataUiState) {
    // Each card has weight 1f, so the two split the row width equally.
    Row(horizontalArrangement = Arrangement.spacedBy(MaterialTheme.spacing.small)) {
        // Receivable is shown in green and payable in red, matching the colours BalanceText uses
        // for positive and negative balances.
        TotalCard(stringResource(R.string.khata_total_lena), state.totalReceivable, KhataGreen, Modifier.weight(1f))
        TotalCard(stringResource(R.string.khata_total_dena), state.totalPayable, KhataRed, Modifier.weight(1f))
    }
}

@Composable
private fun TotalCard(label: String, amount: Double, color: Color, modifier: Modifier) {
    // The container is the amount colour at 10% alpha, so each card is a light tint of the same
    // green or red as its figure.
    Card(
        modifier = modifier,
        shape = RoundedCornerShape(MaterialTheme.radius.medium),
        colors = CardDefaults.cardColors(containerColor = color.copy(alpha = 0.1f))
    ) {
        Column(modifier = Modifier.padding(MaterialTheme.spacing.mediumSmall)) {
            Text(label, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            // formatAmount adds a leading minus for a negative total, so -300.0 shows as
            // "-₹300.00".
            Text(formatAmount(amount), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold, color = color)
        }
    }
}

@Composable
private fun PartyRow(
    party: KhataParty,
    onClick: () -> Unit,
    onEditClick: () -> Unit,
    onDeleteClick: () -> Unit
) {
    // Treats the theme as dark when the background's red channel is below 0.5; this choice only
    // selects the border colour.
    val isDark = MaterialTheme.colorScheme.background.red < 0.5f
    // A 1 dp border with zero elevation separates the rows, with the border grey following isDark.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(MaterialTheme.radius.medium),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        border = BorderStroke(1.dp, Color(if (isDark) 0xFF2C313A else 0xFFECECEC)),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        Row(
            modifier = Modifier.padding(MaterialTheme.spacing.mediumSmall),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(party.name, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                // The phone line appears only for a non-null, non-blank phone.
                if (!party.phone.isNullOrBlank()) {
                    Text(party.phone, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
            // The balance sits between the name column, which takes the free width through weight
            // 1f, and the two icon buttons.
            BalanceText(party.balance, horizontalAlignment = Alignment.End)
            IconButton(onClick = onEditClick, modifier = Modifier.size(36.dp)) {
                Icon(
                    Icons.Default.Edit,
                    contentDescription = stringResource(R.string.khata_edit_party),
                    tint = MaterialTheme.colorScheme.primary,
                    modifier = Modifier.size(18.dp)
                )
            }
            IconButton(onClick = onDeleteClick, modifier = Modifier.size(36.dp)) {
                Icon(
                    Icons.Default.Delete,
                    contentDescription = stringResource(R.string.khata_delete_party),
                    tint = MaterialTheme.colorScheme.error,
                    modifier = Modifier.size(18.dp)
                )
            }
        }
    }
}

/**
 * A party balance with its meaning: positive is what the party owes the user ("You will get"),
 * negative what the user owes the party ("You will give").
 */
@Composable
internal fun BalanceText(balance: Double, horizontalAlignment: Alignment.Horizontal) {
    // Picks the label and colour from the sign. For example, 450.0 gives "₹450.00" in green with
    // the lena label, and -300.0 gives "₹300.00" in red with the dena label. A balance of 0.0
    // gives "₹0.00" with the settled label in the muted colour.
    val (label, color) = when {
        balance > 0 -> stringResource(R.string.khata_total_lena) to KhataGreen
        balance < 0 -> stringResource(R.string.khata_total_dena) to KhataRed
        else -> stringResource(R.string.khata_settled) to MaterialTheme.colorScheme.onSurfaceVariant
    }
    Column(horizontalAlignment = horizontalAlignment) {
        // The amount is shown unsigned, because the label carries the direction.
        Text(formatAmount(kotlin.math.abs(balance)), fontWeight = FontWeight.Bold, color = color)
        Text(label, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/** Name, optional phone and type of a new party, or of [party] when editing it. */
@Composable
private fun PartyFormDialog(
    party: KhataParty?,
    isSaving: Boolean,
    saveError: String?,
    onSave: (name: String, phone: String?, type: String) -> Unit,
    onDismiss: () -> Unit
) {
    // The remembered fields have no key, but the dialog leaves composition whenever it closes. So
    // each opening starts from the party passed in, or from empty fields and CUSTOMER for a new
    // party.
    var name by remember { mutableStateOf(party?.name ?: "") }
    var phone by remember { mutableStateOf(party?.phone ?: "") }
    var type by remember { mutableStateOf(party?.type ?: "CUSTOMER") }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(if (party == null) R.string.khata_add_party else R.string.khata_edit_party)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(MaterialTheme.spacing.small)) {
                AppTextField(
                    value = name,
                    onValueChange = { name = it },
                    label = stringResource(R.string.khata_party_name),
                    enabled = !isSaving
                )
                AppTextField(
                    value = phone,
                    onValueChange = { phone = it },
                    label = stringResource(R.string.khata_party_phone),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                    enabled = !isSaving
                )
                Row(horizontalArrangement = Arrangement.spacedBy(MaterialTheme.spacing.small)) {
                    // Only the two chips set type. An edited party whose stored type is neither
                    // value keeps it, with no chip selected, until one is tapped.
                    FilterChip(
                        selected = type == "CUSTOMER",
                        onClick = { type = "CUSTOMER" },
                        label = { Text(stringResource(R.string.khata_party_customer)) }
                    )
                    FilterChip(
                        selected = type == "SUPPLIER",
                        onClick = { type = "SUPPLIER" },
                        label = { Text(stringResource(R.string.khata_party_supplier)) }
                    )
                }
                // Shows the error from the view model's last save attempt.
                if (saveError != null) {
                    Text(saveError, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = { onSave(name.trim(), phone.trim().ifEmpty { null }, type) },
                enabled = name.isNotBlank() && !isSaving
            ) {
                // Save is enabled only for a non-blank name and while no save is running. It
                // passes the trimmed name, the trimmed phone (or null when blank) and the chosen
                // type.
                Text(stringResource(R.string.khata_save))
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.khata_cancel)) }
        }
    )
}
