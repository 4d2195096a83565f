package store.baniyas.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import store.baniyas.data.local.entity.DashboardInfoEntity

@Dao
interface DashboardInfoDao {
    /**
     * The table holds a single row with id 1. Returns null until a row with that id is inserted.
     */
    @Query("SELECT * FROM dashboard_info WHERE id = 1")
    suspend fun getDashboardInfo(): DashboardInfoEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertDashboardInfo(info: DashboardInfoEntity)

    @Query("DELETE FROM dashboard_info")
    suspend fun clear()
}
