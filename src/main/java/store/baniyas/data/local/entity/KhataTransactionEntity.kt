/*
 * Maps rows of the Room table khata_transactions to and from the KhataTransaction domain model,
 * copying every field, including partyId and syncStatus, in the same order both ways.
 */
package store.baniyas.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import store.baniyas.features.khata.model.KhataTransaction

/**
 * Only id is the primary key; partyId and userId are plain columns.
 */
@Entity(tableName = "khata_transactions")
data class KhataTransactionEntity(
    @PrimaryKey val id: String,
    val userId: String,
    val partyId: String,
    val type: String,
    val amount: Double,
    val note: String?,
    val transactionDate: String,
    val createdAt: String,
    val updatedAt: String,
    val syncStatus: String = "SYNCED"
) {
    /**
     * Arguments are positional, so this order must match KhataTransaction's parameters or
     * same-typed fields would swap.
     */
    fun toDomain() = KhataTransaction(
        id, userId, partyId, type, amount, note, transactionDate, createdAt, updatedAt, syncStatus
    )
    companion object {
        fun fromDomain(t: KhataTransaction) = KhataTransactionEntity(
            t.id, t.userId, t.partyId, t.type, t.amount,
            t.note, t.transactionDate, t.createdAt, t.updatedAt, t.syncStatus
        )
    }
}
