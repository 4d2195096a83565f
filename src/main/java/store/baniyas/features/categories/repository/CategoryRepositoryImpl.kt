/*
 * Keeps a local category table and a server in step for list, search, add, update and delete, each
 * returned as a Flow of NetworkResult that runs on Dispatchers.IO. Reads send cached rows first
 * and then server data from a second coroutine in the same channelFlow. Writes check connectivity
 * once: online calls go straight to the server and store the answer as SYNCED, while offline
 * calls, or online calls failing with IOException, change the local row, record the change through
 * enqueueOperation and call SyncScheduler.schedule. The queue holds at most one operation per
 * category, and refresh skips categories that still have a queued operation.
 */
package store.baniyas.features.categories.repository

import android.content.Context
import com.google.gson.Gson
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.IOException
import java.security.SecureRandom
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.launch
import store.baniyas.core.network.ApiService
import store.baniyas.core.network.NetworkMonitor
import store.baniyas.core.network.NetworkResult
import store.baniyas.core.network.safeApiCall
import store.baniyas.data.local.dao.CategoryDao
import store.baniyas.data.local.dao.SyncOperationDao
import store.baniyas.data.local.entity.CategoryEntity
import store.baniyas.data.local.entity.SyncEntityType
import store.baniyas.data.local.entity.SyncOperation
import store.baniyas.data.local.entity.SyncType
import store.baniyas.data.local.sync.SyncScheduler
import store.baniyas.data.remote.dto.CategoryDto
import store.baniyas.data.remote.dto.CategoryRequestDto
import store.baniyas.features.categories.model.Category

/**
 * A single shared instance, so every caller reads and writes the same DAOs and the same queue.
 */
@Singleton
class CategoryRepositoryImpl
    /**
     * context is used only to pass to SyncScheduler.schedule after an operation is queued.
     */
    @Inject
    constructor(
        internal val apiService: ApiService,
        internal val categoryDao: CategoryDao,
        private val syncOperationDao: SyncOperationDao,
        private val networkMonitor: NetworkMonitor,
        @ApplicationContext private val context: Context,
    ) : CategoryRepository {
        // Emits up to two values: cached rows if any exist, then the server result or an error.
        // The two launches run concurrently, so their order is not fixed.
        override fun getCategories(forceRefresh: Boolean): Flow<NetworkResult<List<Category>>> =
            channelFlow {
                // Emit cached categories first
                launch {
                    // With an empty table nothing is sent here, so the collector only sees the
                    // later network value.
                    val cached = categoryDao.getCategories()
                    if (cached.isNotEmpty()) {
                        send(NetworkResult.Success(cached.map { it.toDomain() }, isFromCache = true))
                    }
                }
                // Refresh from the server in parallel
                launch {
                    // Without forceRefresh a non-empty cache means no network call at all, so the
                    // flow ends after the cached emission.
                    if (!forceRefresh && categoryDao.getCategories().isNotEmpty()) return@launch
                    when (val result = safeApiCall { CategoriesResponse(this@CategoryRepositoryImpl)() }) {
                        is NetworkResult.Success -> {
                            // Categories with queued local changes keep their local rows, and one
                            // deleted here stays deleted, until the queue has been synced.
                            val pendingIds = syncOperationDao.getAllOperations()
                                .filter { it.entityType == SyncEntityType.CATEGORY }.map { it.entityId }.toSet()
                            // Example: if the server returns ids a, b and c and b has a queued
                            // UPDATE, only a and c are written, so b's local edit stays.
                            val categories = result.data.map { it.toDomain() }.filter { it.id !in pendingIds }
                            categories.forEach {
                                categoryDao.insertCategory(CategoryEntity.fromDomain(it).copy(syncStatus = "SYNCED"))
                            }
                            // Re-reads the whole table rather than sending the server list, so
                            // local pending rows and rows the server did not return are included.
                            send(NetworkResult.Success(categoryDao.getCategories().map { it.toDomain() }, isFromCache = false))
                        }
                        is NetworkResult.Error -> send(NetworkResult.Error(result.exception))
                    }
                }
            }.flowOn(Dispatchers.IO)

        // Local hits and server hits are sent separately, and server results are not written to
        // the DAO.
        override fun searchCategories(query: String): Flow<NetworkResult<List<Category>>> =
            channelFlow {
                // Emit local matches first
                launch {
                    // Case-insensitive substring match, so "fru" matches "Fruits". An empty query
                    // matches every cached row.
                    val cached =
                        categoryDao.getCategories().filter { it.name.contains(query, ignoreCase = true) }
                    if (cached.isNotEmpty()) {
                        send(NetworkResult.Success(cached.map { it.toDomain() }, isFromCache = true))
                    }
                }
                // Search on the server in parallel
                launch {
                    // Runs whatever the cache returned, so a collector can get a cached value and
                    // then a server value or an error.
                    when (val result = safeApiCall { SearchCategoriesResponse(this@CategoryRepositoryImpl, query)() }) {
                        is NetworkResult.Success ->
                            send(NetworkResult.Success(result.data.map { it.toDomain() }, isFromCache = false))
                        is NetworkResult.Error -> send(NetworkResult.Error(result.exception))
                    }
                }
            }.flowOn(Dispatchers.IO)

        /**
         * Generates a random 24-character hex string used as the category's ObjectId.
         */
        private fun generateObjectIdHex(): String {
            // rand.nextInt(16) yields 0..15, an index into these 16 digits, so 24 draws give 16^24
            // possible ids.
            val chars = "0123456789abcdef"
            val rand = SecureRandom()
            return (1..24).map { chars[rand.nextInt(16)] }.joinToString("")
        }

        /**
         * Coalesce local queue operation into SyncOperationDao.
         * - Create + Delete -> delete both
         * - Update + Create -> mutate Create payload
         * - Update + Delete -> Delete
         * - Delete + Create -> Create (new entity with same ID)
         */
        private suspend fun enqueueOperation(
            type: SyncType,
            entityType: SyncEntityType,
            entityId: String,
            payload: String?,
        ) {
            // Read before any deletion, because each branch below decides from the queue as it was
            // before this call.
            val existingOps = syncOperationDao.getOperationsByEntity(entityId, entityType)

            // Every queued operation for the entity is removed first, so at most one DELETE
            // remains.
            if (type == SyncType.DELETE) {
                syncOperationDao.deleteByEntity(entityId, entityType)
                val hadPendingCreate = existingOps.any { it.type == SyncType.CREATE }
                // If a CREATE was still queued the server never had the entity, so nothing is
                // queued. Example: add offline, then delete offline, and the queue for that id
                // ends up empty.
                if (!hadPendingCreate) {
                    syncOperationDao.insert(
                        SyncOperation(
                            type = SyncType.DELETE,
                            entityType = entityType,
                            entityId = entityId,
                            payload = null,
                        ),
                    )
                }
                return
            }

            // An UPDATE on an entity that has never been created stays a CREATE, so the server
            // receives a single create call with the latest payload.
            if (type == SyncType.UPDATE) {
                val pendingCreate = existingOps.find { it.type == SyncType.CREATE }
                if (pendingCreate != null) {
                    // Delete then insert of a copy replaces the row without a separate update
                    // query on the DAO.
                    syncOperationDao.delete(pendingCreate)
                    syncOperationDao.insert(pendingCreate.copy(payload = payload))
                    return
                }

                // Delete any other pending ops (e.g., previous UPDATE) and insert the latest
                syncOperationDao.deleteByEntity(entityId, entityType)
                syncOperationDao.insert(
                    SyncOperation(
                        type = SyncType.UPDATE,
                        entityType = entityType,
                        entityId = entityId,
                        payload = payload,
                    ),
                )
                // One UPDATE per entity: earlier updates are dropped because each payload carries
                // the full name and description.
                return
            }

            // Action is CREATE
            syncOperationDao.deleteByEntity(entityId, entityType)
            // A queued DELETE for the same id is dropped above, so the entity is created again and
            // not deleted.
            syncOperationDao.insert(
                SyncOperation(
                    type = SyncType.CREATE,
                    entityType = entityType,
                    entityId = entityId,
                    payload = payload,
                ),
            )
        }

        // Returns exactly one value: the saved category, the optimistic one marked as cached, or
        // an error.
        override fun addCategory(
            name: String,
            description: String?,
        ): Flow<NetworkResult<Category>> =
            flow {
                // The id is made on the device and put into the request, so the local row, the
                // queued CREATE and the server record share one id.
                val optimisticId = generateObjectIdHex()
                // UTC with Locale.US gives ASCII digits and a literal trailing Z whatever the
                // device settings.
                val nowTimestamp =
                    java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", java.util.Locale.US)
                        .apply { timeZone = java.util.TimeZone.getTimeZone("UTC") }
                        .format(java.util.Date())

                val optimisticCategory =
                    Category(
                        id = optimisticId,
                        userId = "",
                        name = name,
                        description = description,
                        createdAt = nowTimestamp,
                        updatedAt = nowTimestamp,
                        syncStatus = "PENDING_CREATE",
                    )

                val requestDto = CategoryRequestDto(name, description, optimisticId)
                val requestJson = Gson().toJson(requestDto)

                // Takes only the current connectivity value. Later changes are not watched here.
                val isOnline = networkMonitor.isOnline().first()
                if (!isOnline) {
                    categoryDao.insertCategory(CategoryEntity.fromDomain(optimisticCategory))
                    enqueueOperation(SyncType.CREATE, SyncEntityType.CATEGORY, optimisticId, requestJson)
                    SyncScheduler.schedule(context)
                    emit(NetworkResult.Success(optimisticCategory, isFromCache = true))
                } else {
                    // The optimistic row is not written on this path, so a server error other than
                    // IOException leaves the table unchanged.
                    when (val result = safeApiCall { AddCategoryResponse(this@CategoryRepositoryImpl, requestDto)() }) {
                        is NetworkResult.Success -> {
                            // Built from the DTO, which does not carry syncStatus, so the local
                            // SYNCED status is set on the entity copy only.
                            val savedCategory = result.data.toDomain()
                            categoryDao.insertCategory(
                                CategoryEntity.fromDomain(savedCategory).copy(syncStatus = "SYNCED"),
                            )
                            emit(NetworkResult.Success(savedCategory, isFromCache = false))
                        }
                        is NetworkResult.Error -> {
                            // IOException is treated as being offline, and the call falls back to
                            // the same queued path as the offline branch. Any other failure is
                            // returned as is.
                            val isOfflineError = result.exception is IOException
                            if (isOfflineError) {
                                categoryDao.insertCategory(CategoryEntity.fromDomain(optimisticCategory))
                                enqueueOperation(SyncType.CREATE, SyncEntityType.CATEGORY, optimisticId, requestJson)
                                SyncScheduler.schedule(context)
                                emit(NetworkResult.Success(optimisticCategory, isFromCache = true))
                            } else {
                                emit(NetworkResult.Error(result.exception))
                            }
                        }
                    }
                }
            }.flowOn(Dispatchers.IO)

        // Follows the same online, offline and IOException paths as addCategory, keyed by the
        // given id.
        override fun updateCategory(
            id: String,
            name: String,
            description: String?,
        ): Flow<NetworkResult<Category>> =
            flow {
                // Scans the full table. A missing row gives null, and then userId and createdAt
                // fall back to empty strings.
                val existingEntity =
                    categoryDao.getCategories().find { it.id == id }
                val nowTimestamp =
                    java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", java.util.Locale.US)
                        .apply { timeZone = java.util.TimeZone.getTimeZone("UTC") }
                        .format(java.util.Date())

                val updatedOptimistic =
                    Category(
                        id = id,
                        userId = existingEntity?.userId ?: "",
                        name = name,
                        description = description,
                        createdAt = existingEntity?.createdAt ?: "",
                        updatedAt = nowTimestamp,
                        syncStatus =
                            if (existingEntity?.syncStatus == "PENDING_CREATE") {
                                "PENDING_CREATE"
                            } else {
                                "PENDING_UPDATE"
                            },
                    )

                // No id is passed here, unlike addCategory, because the id travels in the API
                // path.
                val requestDto = CategoryRequestDto(name, description)
                val requestJson = Gson().toJson(requestDto)

                val isOnline = networkMonitor.isOnline().first()
                if (!isOnline) {
                    categoryDao.insertCategory(CategoryEntity.fromDomain(updatedOptimistic))
                    enqueueOperation(SyncType.UPDATE, SyncEntityType.CATEGORY, id, requestJson)
                    SyncScheduler.schedule(context)
                    emit(NetworkResult.Success(updatedOptimistic, isFromCache = true))
                } else {
                    // Calls apiService directly and not through a response helper as add and
                    // search do.
                    when (val result = safeApiCall { apiService.updateCategory(id, requestDto) }) {
                        is NetworkResult.Success -> {
                            val savedCategory = result.data.toDomain()
                            categoryDao.insertCategory(
                                CategoryEntity.fromDomain(savedCategory).copy(syncStatus = "SYNCED"),
                            )
                            emit(NetworkResult.Success(savedCategory, isFromCache = false))
                        }
                        is NetworkResult.Error -> {
                            val isOfflineError = result.exception is IOException
                            if (isOfflineError) {
                                categoryDao.insertCategory(CategoryEntity.fromDomain(updatedOptimistic))
                                enqueueOperation(SyncType.UPDATE, SyncEntityType.CATEGORY, id, requestJson)
                                SyncScheduler.schedule(context)
                                emit(NetworkResult.Success(updatedOptimistic, isFromCache = true))
                            } else {
                                emit(NetworkResult.Error(result.exception))
                            }
                        }
                    }
                }
            }.flowOn(Dispatchers.IO)

        // Unlike add and update, it needs the row to exist locally before any network work.
        override fun deleteCategory(id: String): Flow<NetworkResult<Category>> =
            flow {
                // A missing row ends the flow with an error and no network call or queue change.
                val existingEntity =
                    categoryDao.getCategories().find { it.id == id } ?: run {
                        emit(NetworkResult.Error(Exception("Category not found")))
                        return@flow
                    }

                // Captured before the row is deleted so that the removed category can be emitted
                // on every success path.
                val domainCategory = existingEntity.toDomain()
                val isOnline = networkMonitor.isOnline().first()

                if (!isOnline) {
                    // The row disappears locally at once. enqueueOperation then decides whether
                    // the server needs a DELETE.
                    categoryDao.deleteCategoryById(id)
                    enqueueOperation(SyncType.DELETE, SyncEntityType.CATEGORY, id, null)
                    SyncScheduler.schedule(context)
                    emit(NetworkResult.Success(domainCategory, isFromCache = true))
                } else {
                    when (val result = safeApiCall { apiService.deleteCategory(id) }) {
                        is NetworkResult.Success -> {
                            // Removed locally only after the server confirms. A non-IO error
                            // leaves the row in place.
                            categoryDao.deleteCategoryById(id)
                            emit(NetworkResult.Success(domainCategory, isFromCache = false))
                        }
                        is NetworkResult.Error -> {
                            // As in the other writes, only IOException switches to the queued
                            // path.
                            val isOfflineError = result.exception is IOException
                            if (isOfflineError) {
                                categoryDao.deleteCategoryById(id)
                                enqueueOperation(SyncType.DELETE, SyncEntityType.CATEGORY, id, null)
                                SyncScheduler.schedule(context)
                                emit(NetworkResult.Success(domainCategory, isFromCache = true))
                            } else {
                                emit(NetworkResult.Error(result.exception))
                            }
                        }
                    }
                }
            }.flowOn(Dispatchers.IO)

        // Makes the private DTO mapping available outside the class.
        internal fun toDomain(dto: CategoryDto): Category = dto.toDomain()

        // syncStatus is not passed, so the mapped Category takes its default, and callers that
        // store it set SYNCED on the entity.
        private fun CategoryDto.toDomain() =
            Category(
                id = id,
                userId = userId,
                name = name,
                description = description,
                createdAt = createdAt,
                updatedAt = updatedAt,
            )
    }
