/*
 * Keeps khata parties as rows of the Room table khata_parties and converts each row to and from
 * the KhataParty domain model, field for field.
 */
package store.baniyas.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import store.baniyas.features.khata.model.KhataParty

@Entity(tableName = "khata_parties")
data class KhataPartyEntity(
    @PrimaryKey val id: String,
    val userId: String,
    val name: String,
    val phone: String?,
    val type: String,
    val createdAt: String,
    val updatedAt: String,
    val syncStatus: String = "SYNCED",
    val balance: Double = 0.0
) {
    /**
     * Arguments go by position, so reordering fields here or in KhataParty would silently swap
     * values of the same type, such as the String fields.
     */
    fun toDomain() = KhataParty(id, userId, name, phone, type, createdAt, updatedAt, syncStatus, balance)
    companion object {
        fun fromDomain(p: KhataParty) = KhataPartyEntity(
            p.id, p.userId, p.name, p.phone, p.type,
            p.createdAt, p.updatedAt, p.syncStatus, p.balance
        )
    }
}
