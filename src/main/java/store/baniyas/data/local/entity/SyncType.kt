/*
 * Lists the three kinds of change a queued sync operation records.
 */
package store.baniyas.data.local.entity

enum class SyncType { CREATE, UPDATE, DELETE }
