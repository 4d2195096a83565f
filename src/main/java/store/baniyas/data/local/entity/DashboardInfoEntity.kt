/*
 * Room row of dashboard counts and totals; the id defaults to current, so rows built without an id
 * share one key and the table keeps only one such row.
 */
package store.baniyas.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "dashboard_info")
data class DashboardInfoEntity(
    @PrimaryKey val id: String = "current",
    val totalProducts: Int,
    val totalCategories: Int,
    val subscriptionStatus: String,
    val subscriptionPlan: String,
    val trialDaysRemaining: Int,
    val userName: String,
    val totalLenaHai: Double = 0.0,
    val totalDenaHai: Double = 0.0
)
