package store.baniyas.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow
import store.baniyas.data.local.entity.ProfileEntity

@Dao
interface ProfileDao {
    
    /**
     * The table holds one row, stored under the user's server id (refreshProfile clears it
     * first), so both reads take whichever row is there.
     */
    @Query("SELECT * FROM profile_table LIMIT 1")
    fun getProfileFlow(): Flow<ProfileEntity?>
    
    @Query("SELECT * FROM profile_table LIMIT 1")
    suspend fun getProfile(): ProfileEntity?
    
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertProfile(profile: ProfileEntity)
    
    @Query("DELETE FROM profile_table")
    suspend fun clearAll()
    
    /**
     * Clear and insert commit together, so observers of the flow never see an empty table between
     * them.
     */
    @Transaction
    suspend fun refreshProfile(profile: ProfileEntity) {
        clearAll()
        insertProfile(profile)
    }
}
