package store.baniyas.data.local

import androidx.room.TypeConverter
import store.baniyas.data.local.entity.SyncEntityType
import store.baniyas.data.local.entity.SyncType

/**
 * Stores the SyncOperation enums by their constant names, so renaming a constant leaves rows
 * stored under the old name unreadable.
 */
class Converters {
    @TypeConverter
    fun fromSyncType(value: SyncType): String = value.name

    @TypeConverter
    fun toSyncType(value: String): SyncType = SyncType.valueOf(value)

    @TypeConverter
    fun fromSyncEntityType(value: SyncEntityType): String = value.name

    @TypeConverter
    fun toSyncEntityType(value: String): SyncEntityType = SyncEntityType.valueOf(value)
}
