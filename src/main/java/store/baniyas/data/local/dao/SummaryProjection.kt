/*
 * Holds two nullable totals, Lena and Dena, read back from a query.
 */
package store.baniyas.data.local.dao

data class SummaryProjection(
    val totalLena: Double?,
    val totalDena: Double?
)
