/*
 * Describes one user's shortage entry, with an optional quantity, optional notes and a completion
 * flag.
 */
package store.baniyas.features.shortage.model

data class ShortageItem(
    val id: String,
    val userId: String,
    val name: String,
    val quantity: String?,
    val isCompleted: Boolean,
    val notes: String?,
    val createdAt: String,
    val updatedAt: String
)
