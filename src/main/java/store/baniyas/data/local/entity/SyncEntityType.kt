/*
 * Names the four kinds of record a sync operation can target.
 */
package store.baniyas.data.local.entity

enum class SyncEntityType { PRODUCT, CATEGORY, KHATA_PARTY, KHATA_TRANSACTION }
