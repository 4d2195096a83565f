package store.baniyas.data.local.sync

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.google.gson.Gson
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException
import store.baniyas.core.network.ApiService
import store.baniyas.data.local.dao.CategoryDao
import store.baniyas.data.local.dao.KhataPartyDao
import store.baniyas.data.local.dao.KhataTransactionDao
import store.baniyas.data.local.dao.ProductDao
import store.baniyas.data.local.dao.SyncOperationDao
import store.baniyas.data.local.entity.KhataPartyEntity
import store.baniyas.data.local.entity.KhataTransactionEntity
import store.baniyas.data.local.entity.SyncEntityType
import store.baniyas.data.local.entity.SyncOperation
import store.baniyas.data.local.entity.SyncType
import store.baniyas.data.remote.dto.CategoryDto
import store.baniyas.data.remote.dto.CategoryRequestDto
import store.baniyas.data.remote.dto.KhataPartyDto
import store.baniyas.data.remote.dto.KhataPartyRequestDto
import store.baniyas.data.remote.dto.KhataTransactionDto
import store.baniyas.data.remote.dto.KhataTransactionRequestDto
import store.baniyas.data.remote.dto.ProductDto
import store.baniyas.data.remote.dto.ProductRequestDto
import store.baniyas.features.categories.model.Category
import store.baniyas.features.products.model.Product

/**
 * WorkManager worker that drains the pending SyncOperation queue.
 *
 * Each operation (CREATE / UPDATE / DELETE) is sent to the backend:
 *   - On success the server copy is stored locally with syncStatus "SYNCED"
 *     (a khata party keeps its local balance) and the operation is removed
 *     from the queue.
 *   - On a 4xx response the local entity is marked "SYNC_FAILED" and the
 *     operation is dropped.
 *   - On any other failed response or a network error the worker returns
 *     Result.retry().
 */
class SyncWorker(
    context: Context,
    workerParams: WorkerParameters,
) : CoroutineWorker(context, workerParams) {

    // Hilt entry point providing the worker's dependencies
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface SyncWorkerEntryPoint {
        /**
         * Each accessor is resolved from the singleton Hilt component, and doWork reads all six at
         * the start of every run.
         */
        fun apiService(): ApiService
        fun productDao(): ProductDao
        fun categoryDao(): CategoryDao
        fun khataPartyDao(): KhataPartyDao
        fun khataTransactionDao(): KhataTransactionDao
        fun syncOperationDao(): SyncOperationDao
    }

    /**
     * Returns success when the queue is empty or every operation got through the loop. Returns
     * retry on the first operation whose process method reports false or whose call throws
     * IOException.
     */
    override suspend fun doWork(): Result {
        // The worker is built with only a context and parameters, so its dependencies are looked
        // up from the application's Hilt component on each run instead of being injected.
        val entryPoint = EntryPointAccessors.fromApplication(
            applicationContext,
            SyncWorkerEntryPoint::class.java,
        )
        val apiService        = entryPoint.apiService()
        val productDao        = entryPoint.productDao()
        val categoryDao       = entryPoint.categoryDao()
        val syncOperationDao  = entryPoint.syncOperationDao()
        val khataPartyDao     = entryPoint.khataPartyDao()
        val khataTransactionDao = entryPoint.khataTransactionDao()

        // The queue is read only once. Operations inserted during this run, such as the CREATE
        // that replaces an UPDATE answered with 404, are only seen by a later run. Processing
        // follows the order this DAO call returns.
        val operations = syncOperationDao.getAllOperations()
        if (operations.isEmpty()) return Result.success()

        // A single Gson instance decodes every payload in this run.
        val gson = Gson()

        for (op in operations) {
            // An IOException ends the run with a retry and leaves the operation queued, and so does
            // a stopped worker. Any other exception, such as a malformed payload that Gson cannot
            // parse, deletes the operation and moves on to the next one.
            try {
                // Every branch keeps the same contract: true moves on to the next operation, and
                // false ends the whole run with a retry.
                when (op.entityType) {

                    // ── Khata Parties ──────────────────────────────────
                    SyncEntityType.KHATA_PARTY -> {
                        // For example, take a queue of party CREATE, transaction CREATE and
                        // product DELETE. A 503 on the party call returns retry here, and neither
                        // of the two later operations is sent in this run.
                        val ok = processKhataPartyOp(op, apiService, khataPartyDao, syncOperationDao, gson)
                        if (!ok) return Result.retry()
                    }

                    // ── Khata Transactions ─────────────────────────────
                    SyncEntityType.KHATA_TRANSACTION -> {
                        val ok = processKhataTransactionOp(op, apiService, khataTransactionDao, syncOperationDao, gson)
                        if (!ok) return Result.retry()
                    }

                    // ── Products ───────────────────────────────────────
                    SyncEntityType.PRODUCT -> {
                        val ok = processProductOp(op, apiService, productDao, syncOperationDao, gson)
                        if (!ok) return Result.retry()
                    }

                    // ── Categories ─────────────────────────────────────
                    SyncEntityType.CATEGORY -> {
                        val ok = processCategoryOp(op, apiService, categoryDao, syncOperationDao, gson)
                        if (!ok) return Result.retry()
                    }
                }
            } catch (e: IOException) {
                // Network dropped mid-sync — retry later
                return Result.retry()
            } catch (e: CancellationException) {
                // This catch must come before the generic Exception catch. Otherwise a
                // cancellation would be swallowed there and the current operation deleted.
                throw e
            } catch (e: Exception) {
                // Non-network error — drop the operation and continue
                syncOperationDao.delete(op)
            }
        }

        // Success can still leave entries in the queue, because an operation with a null payload
        // is skipped without being removed.
        return Result.success()
    }

    /**
     * Returns false only for a 404 on UPDATE or for a response that is neither successful nor 4xx,
     * such as a 5xx. Every other path returns true, and exceptions from Gson or the API call
     * propagate to doWork.
     */
    private suspend fun processProductOp(
        op: SyncOperation,
        apiService: ApiService,
        productDao: store.baniyas.data.local.dao.ProductDao,
        syncOperationDao: store.baniyas.data.local.dao.SyncOperationDao,
        gson: Gson,
    ): Boolean {
        when (op.type) {
            SyncType.CREATE -> {
                // If the local row is gone (deleted, or taken along with its khata party), nothing is
                // sent and the operation leaves the queue. A missing payload leaves it queued.
                val productLocal = productDao.getProductById(op.entityId) ?: run { syncOperationDao.delete(op); return true }
                val payload = op.payload ?: return true
                val request = gson.fromJson(payload, ProductRequestDto::class.java)
                // Send the local ID along with the payload.
                val requestWithId = ProductRequestDto(
                    name = request.name, retailPrice = request.retailPrice,
                    wholesalePrice = request.wholesalePrice, ownPrice = request.ownPrice,
                    unit = request.unit, categoryId = request.categoryId,
                    description = request.description, id = op.entityId,
                )
                // requestWithId copies every decoded field and replaces only id, so the server
                // receives op.entityId even if the payload held a different id.
                val response = apiService.addProduct(requestWithId)
                if (response.isSuccessful && response.body() != null) {
                    val remote = response.body()!!
                    // The stored row is built from the server's response rather than the local
                    // row, so the server's values, including createdAt and updatedAt, are what end
                    // up locally. Only syncStatus is set here.
                    productDao.insertProduct(remote.toDomain().let { store.baniyas.data.local.entity.ProductEntity.fromDomain(it).copy(syncStatus = "SYNCED") })
                    syncOperationDao.delete(op)
                } else if (response.code() in 400..499) {
                    productDao.insertProduct(productLocal.copy(syncStatus = "SYNC_FAILED"))
                    syncOperationDao.delete(op)
                } else {
                    return false
                }
            }
            // Unlike CREATE, the update request is sent exactly as decoded, and the id travels
            // only as the path argument of updateProduct.
            SyncType.UPDATE -> {
                val productLocal = productDao.getProductById(op.entityId) ?: run { syncOperationDao.delete(op); return true }
                val payload = op.payload ?: return true
                val request = gson.fromJson(payload, ProductRequestDto::class.java)
                val response = apiService.updateProduct(op.entityId, request)
                if (response.isSuccessful && response.body() != null) {
                    val remote = response.body()!!
                    productDao.insertProduct(store.baniyas.data.local.entity.ProductEntity.fromDomain(remote.toDomain()).copy(syncStatus = "SYNCED"))
                    syncOperationDao.delete(op)
                } else if (response.code() == 404) {
                    syncOperationDao.delete(op)
                    syncOperationDao.insert(SyncOperation(type = SyncType.CREATE, entityType = SyncEntityType.PRODUCT, entityId = op.entityId, payload = payload))
                    return false
                } else if (response.code() in 400..499) {
                    productDao.insertProduct(productLocal.copy(syncStatus = "SYNC_FAILED"))
                    syncOperationDao.delete(op)
                } else {
                    return false
                }
            }
            SyncType.DELETE -> {
                // DELETE needs no local row and no payload, and nothing in the product table is
                // written here, whatever the response.
                val response = apiService.deleteProduct(op.entityId)
                // A 404 counts as done because the record is already gone on the server. Together
                // with the 4xx branch below, every success or 4xx removes the operation, and only
                // other codes, such as 5xx or 3xx, cause a retry.
                if (response.isSuccessful || response.code() == 404) {
                    syncOperationDao.delete(op)
                } else if (response.code() in 400..499) {
                    syncOperationDao.delete(op)
                } else {
                    return false
                }
            }
        }
        return true
    }

    /**
     * Follows the same steps and return contract as processProductOp, applied to categories.
     */
    private suspend fun processCategoryOp(
        op: SyncOperation,
        apiService: ApiService,
        categoryDao: store.baniyas.data.local.dao.CategoryDao,
        syncOperationDao: store.baniyas.data.local.dao.SyncOperationDao,
        gson: Gson,
    ): Boolean {
        when (op.type) {
            SyncType.CREATE -> {
                // There is no single-category lookup here. The list from getCategories is scanned
                // for op.entityId, and a missing match drops the operation just like a missing
                // product.
                val categoryLocal = categoryDao.getCategories().firstOrNull { it.id == op.entityId } ?: run { syncOperationDao.delete(op); return true }
                // A null payload returns true without deleting anything. The operation therefore
                // stays in the queue and is met again on every later run.
                val payload = op.payload ?: return true
                val request = gson.fromJson(payload, CategoryRequestDto::class.java)
                // Send the local ID along with the payload.
                val requestWithId = CategoryRequestDto(
                    name = request.name, description = request.description,
                    id = op.entityId,
                )
                // As with products, the local id overrides whatever id the decoded payload held.
                val response = apiService.addCategory(requestWithId)
                if (response.isSuccessful && response.body() != null) {
                    val remote = response.body()!!
                    // The server's response, not the local row, becomes the stored category,
                    // marked SYNCED.
                    categoryDao.insertCategory(store.baniyas.data.local.entity.CategoryEntity.fromDomain(remote.toDomain()).copy(syncStatus = "SYNCED"))
                    syncOperationDao.delete(op)
                } else if (response.code() in 400..499) {
                    categoryDao.insertCategory(categoryLocal.copy(syncStatus = "SYNC_FAILED"))
                    syncOperationDao.delete(op)
                } else {
                    return false
                }
            }
            SyncType.UPDATE -> {
                val categoryLocal = categoryDao.getCategories().firstOrNull { it.id == op.entityId } ?: run { syncOperationDao.delete(op); return true }
                val payload = op.payload ?: return true
                val request = gson.fromJson(payload, CategoryRequestDto::class.java)
                val response = apiService.updateCategory(op.entityId, request)
                if (response.isSuccessful && response.body() != null) {
                    val remote = response.body()!!
                    categoryDao.insertCategory(store.baniyas.data.local.entity.CategoryEntity.fromDomain(remote.toDomain()).copy(syncStatus = "SYNCED"))
                    syncOperationDao.delete(op)
                } else if (response.code() == 404) {
                    syncOperationDao.delete(op)
                    syncOperationDao.insert(SyncOperation(type = SyncType.CREATE, entityType = SyncEntityType.CATEGORY, entityId = op.entityId, payload = payload))
                    return false
                } else if (response.code() in 400..499) {
                    categoryDao.insertCategory(categoryLocal.copy(syncStatus = "SYNC_FAILED"))
                    syncOperationDao.delete(op)
                } else {
                    return false
                }
            }
            SyncType.DELETE -> {
                val response = apiService.deleteCategory(op.entityId)
                // 409 is accepted alongside success and 404, so a conflict on delete also removes
                // the operation. The local category table is left untouched in every outcome.
                if (response.isSuccessful || response.code() == 404 || response.code() == 409) {
                    syncOperationDao.delete(op)
                } else if (response.code() in 400..499) {
                    syncOperationDao.delete(op)
                } else {
                    return false
                }
            }
        }
        return true
    }

    /**
     * Handles party operations like the product method, with two differences. The CREATE request
     * goes out exactly as decoded, without the local id being set. Every SYNCED row keeps the
     * local balance instead of the server's.
     */
    private suspend fun processKhataPartyOp(
        op: SyncOperation,
        apiService: ApiService,
        khataPartyDao: KhataPartyDao,
        syncOperationDao: SyncOperationDao,
        gson: Gson,
    ): Boolean {
        when (op.type) {
            SyncType.CREATE -> {
                // The local party is read before the network call, so its balance and its failure
                // copy are available whichever way the response goes.
                val party = khataPartyDao.getPartyById(op.entityId) ?: run { syncOperationDao.delete(op); return true }
                val payload = op.payload ?: return true
                val request = gson.fromJson(payload, KhataPartyRequestDto::class.java)
                // No id is added to the request, so the row stored on success carries whatever id
                // the server response holds.
                val response = apiService.addKhataParty(request)
                if (response.isSuccessful && response.body() != null) {
                    // The `!!` is covered by the non-null check on the line above. The row written
                    // back is built from the server response but keeps the local balance, which
                    // already counts transactions still queued behind this operation.
                    val saved = response.body()!!.toDomain()
                    khataPartyDao.insertParty(KhataPartyEntity.fromDomain(saved).copy(syncStatus = "SYNCED", balance = party.balance))
                    syncOperationDao.delete(op)
                } else if (response.code() in 400..499) {
                    khataPartyDao.insertParty(party.copy(syncStatus = "SYNC_FAILED"))
                    syncOperationDao.delete(op)
                } else {
                    return false
                }
            }
            SyncType.UPDATE -> {
                val party = khataPartyDao.getPartyById(op.entityId) ?: run { syncOperationDao.delete(op); return true }
                val payload = op.payload ?: return true
                val request = gson.fromJson(payload, KhataPartyRequestDto::class.java)
                val response = apiService.updateKhataParty(op.entityId, request)
                if (response.isSuccessful && response.body() != null) {
                    val updated = response.body()!!.toDomain()
                    // As on CREATE, the server's balance is discarded. For example, a server
                    // balance of 0 with a local balance of 250 stores 250.
                    khataPartyDao.insertParty(KhataPartyEntity.fromDomain(updated).copy(syncStatus = "SYNCED", balance = party.balance))
                    syncOperationDao.delete(op)
                } else if (response.code() == 404) {
                    syncOperationDao.delete(op)
                    // The requeued CREATE reuses the update payload and will later go through
                    // addKhataParty without the local id.
                    syncOperationDao.insert(SyncOperation(type = SyncType.CREATE, entityType = SyncEntityType.KHATA_PARTY, entityId = op.entityId, payload = payload))
                    return false
                } else if (response.code() in 400..499) {
                    khataPartyDao.insertParty(party.copy(syncStatus = "SYNC_FAILED"))
                    syncOperationDao.delete(op)
                } else {
                    return false
                }
            }
            // Deleting a party only calls the API. No local party or transaction row is changed
            // here, whatever the response.
            SyncType.DELETE -> {
                val response = apiService.deleteKhataParty(op.entityId)
                if (response.isSuccessful || response.code() == 404) {
                    syncOperationDao.delete(op)
                } else if (response.code() in 400..499) {
                    syncOperationDao.delete(op)
                } else {
                    return false
                }
            }
        }
        return true
    }

    /**
     * Follows the same flow as the party method. The one difference is that a SYNCED transaction
     * row is taken wholly from the server response, with no local field kept.
     */
    private suspend fun processKhataTransactionOp(
        op: SyncOperation,
        apiService: ApiService,
        khataTransactionDao: KhataTransactionDao,
        syncOperationDao: SyncOperationDao,
        gson: Gson,
    ): Boolean {
        when (op.type) {
            SyncType.CREATE -> {
                // The local transaction is needed only for the SYNC_FAILED copy. A missing row
                // removes the operation without any call to the API.
                val tx = khataTransactionDao.getTransactionById(op.entityId) ?: run { syncOperationDao.delete(op); return true }
                val payload = op.payload ?: return true
                val request = gson.fromJson(payload, KhataTransactionRequestDto::class.java)
                // The request is sent as decoded, and op.entityId is not added to it.
                val response = apiService.addKhataTransaction(request)
                if (response.isSuccessful && response.body() != null) {
                    val saved = response.body()!!.toDomain()
                    // The row is built from the server response, with the server's amount, note
                    // and dates, and only syncStatus is set locally.
                    khataTransactionDao.insertTransaction(KhataTransactionEntity.fromDomain(saved).copy(syncStatus = "SYNCED"))
                    syncOperationDao.delete(op)
                } else if (response.code() in 400..499) {
                    khataTransactionDao.insertTransaction(tx.copy(syncStatus = "SYNC_FAILED"))
                    syncOperationDao.delete(op)
                } else {
                    return false
                }
            }
            SyncType.UPDATE -> {
                val tx = khataTransactionDao.getTransactionById(op.entityId) ?: run { syncOperationDao.delete(op); return true }
                val payload = op.payload ?: return true
                val request = gson.fromJson(payload, KhataTransactionRequestDto::class.java)
                val response = apiService.updateKhataTransaction(op.entityId, request)
                if (response.isSuccessful && response.body() != null) {
                    val updated = response.body()!!.toDomain()
                    khataTransactionDao.insertTransaction(KhataTransactionEntity.fromDomain(updated).copy(syncStatus = "SYNCED"))
                    syncOperationDao.delete(op)
                } else if (response.code() == 404) {
                    // Returning false after queueing the CREATE ends the run, so the CREATE is
                    // sent on the next run rather than in this one.
                    syncOperationDao.delete(op)
                    syncOperationDao.insert(SyncOperation(type = SyncType.CREATE, entityType = SyncEntityType.KHATA_TRANSACTION, entityId = op.entityId, payload = payload))
                    return false
                } else if (response.code() in 400..499) {
                    khataTransactionDao.insertTransaction(tx.copy(syncStatus = "SYNC_FAILED"))
                    syncOperationDao.delete(op)
                } else {
                    return false
                }
            }
            SyncType.DELETE -> {
                val response = apiService.deleteKhataTransaction(op.entityId)
                // Only success and 404 are named here, but with the 4xx branch below, every 4xx
                // also removes the operation.
                if (response.isSuccessful || response.code() == 404) {
                    syncOperationDao.delete(op)
                } else if (response.code() in 400..499) {
                    syncOperationDao.delete(op)
                } else {
                    return false
                }
            }
        }
        // Reaching here means the operation was removed, or left queued because of a null payload,
        // and doWork moves on to the next one.
        return true
    }

    // ── Minimal DTO → domain mappers ─

    private fun ProductDto.toDomain() = Product(
        id             = id,
        userId         = userId,
        name           = name,
        retailPrice    = retailPrice,
        wholesalePrice = wholesalePrice,
        ownPrice       = ownPrice,
        unit           = unit,
        categoryId     = categoryId,
        description    = description,
        createdAt      = createdAt,
        updatedAt      = updatedAt,
    )

    /**
     * Copies the DTO fields one to one, and the result is used only to build a CategoryEntity
     * through fromDomain.
     */
    private fun CategoryDto.toDomain() = Category(
        id          = id,
        userId      = userId,
        name        = name,
        description = description,
        createdAt   = createdAt,
        updatedAt   = updatedAt,
    )

    /**
     * Carries the server's balance into the domain model, but both callers replace it with the
     * local balance when writing the entity.
     */
    private fun KhataPartyDto.toDomain() = store.baniyas.features.khata.model.KhataParty(
        id        = id,
        userId    = userId,
        name      = name,
        phone     = phone,
        type      = type,
        createdAt = createdAt,
        updatedAt = updatedAt,
        balance   = balance,
    )

    /**
     * Maps every transaction field straight across, and processKhataTransactionOp stores the
     * result with syncStatus SYNCED.
     */
    private fun KhataTransactionDto.toDomain() = store.baniyas.features.khata.model.KhataTransaction(
        id              = id,
        userId          = userId,
        partyId         = partyId,
        type            = type,
        amount          = amount,
        note            = note,
        transactionDate = transactionDate,
        createdAt       = createdAt,
        updatedAt       = updatedAt,
    )
}
