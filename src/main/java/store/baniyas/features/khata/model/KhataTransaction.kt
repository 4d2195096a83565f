/*
 * Transaction record linked to a party by partyId; only syncStatus can be reassigned, and it
 * defaults to "SYNCED".
 */
package store.baniyas.features.khata.model

data class KhataTransaction(
    val id: String,
    val userId: String,
    val partyId: String,
    val type: String,
    val amount: Double,
    val note: String?,
    val transactionDate: String,
    val createdAt: String,
    val updatedAt: String,
    var syncStatus: String = "SYNCED"
)
