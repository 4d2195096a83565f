package store.baniyas.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import store.baniyas.data.local.entity.DashboardInfoEntity

@Dao
interface DashboardInfoDao {
    /**
     * The table holds a single row (id "current"). Returns null until a row is inserted.
     */
    @Query("SELECT * FROM dashboard_info LIMIT 1")
    suspend fun getDashboardInfo(): DashboardInfoEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertDashboardInfo(info: DashboardInfoEntity)

    @Query("DELETE FROM dashboard_info")
    suspend fun clear()
}
