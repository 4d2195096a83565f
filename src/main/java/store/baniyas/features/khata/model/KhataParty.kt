/*
 * Party record whose fields are fixed, except syncStatus and balance, which default to "SYNCED"
 * and 0.0 and can be reassigned.
 */
package store.baniyas.features.khata.model

data class KhataParty(
    val id: String,
    val userId: String,
    val name: String,
    val phone: String?,
    val type: String,
    val createdAt: String,
    val updatedAt: String,
    var syncStatus: String = "SYNCED",
    var balance: Double = 0.0
)
