package store.baniyas.features.products.repository

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import store.baniyas.core.network.ApiService
import store.baniyas.core.network.NetworkMonitor
import store.baniyas.core.network.NetworkResult
import store.baniyas.core.network.safeApiCall
import store.baniyas.data.local.dao.CategoryDao
import store.baniyas.data.local.dao.ProductDao
import store.baniyas.data.local.dao.SyncOperationDao
import store.baniyas.data.local.entity.CategoryEntity
import store.baniyas.data.local.entity.ProductEntity
import store.baniyas.data.local.entity.SyncEntityType
import store.baniyas.data.local.entity.SyncOperation
import store.baniyas.data.local.entity.SyncType
import store.baniyas.data.remote.dto.CategoryDto
import store.baniyas.data.remote.dto.ProductDto
import store.baniyas.data.remote.dto.ProductRequestDto
import store.baniyas.features.categories.model.Category
import store.baniyas.features.products.model.Product

@Singleton
class ProductRepositoryImpl @Inject constructor(
    internal val apiService: ApiService,
    internal val productDao: ProductDao,
    internal val categoryDao: CategoryDao,
    private val syncOperationDao: SyncOperationDao,
    private val networkMonitor: NetworkMonitor,
    @ApplicationContext private val context: Context
) : ProductRepository {

    // Emits cached products from Room while the requested page is fetched from the server.
    override fun getProducts(page: Int, limit: Int, search: String?, categoryId: String?): Flow<NetworkResult<Pair<List<Product>, Int>>> = channelFlow {
        // This collector never completes, so the flow stays open until the caller cancels it.
        // Every write to the product table, including the inserts below, re-emits the full list
        // that matches the search and category filters, marked as coming from the cache.
        launch {
            ProductsDbJob(this@ProductRepositoryImpl, categoryId, search, this@channelFlow).run()
        }
        // The server page is cached and sent with the server's total page count. An error is
        // sent only when the cache has nothing matching; cached emissions continue afterwards.
        launch {
            ProductsFetchBlock(search, categoryId, this@ProductRepositoryImpl, this@channelFlow, page, limit).run()
        }
    }.flowOn(Dispatchers.IO)

    override fun getProductDetails(id: String): Flow<NetworkResult<Product>> = flow {
        val cached = productDao.getProductById(id)
        // The cached copy is emitted first, so a detail screen can show it before the network
        // responds.
        if (cached != null) {
            emit(NetworkResult.Success(cached.toDomain()))
        }

        when (val result = safeApiCall { apiService.getProductDetails(id) }) {
            is NetworkResult.Success -> {
                val domain = result.data.toDomain()
                productDao.insertProduct(ProductEntity.fromDomain(domain))
                emit(NetworkResult.Success(domain))
            }
            is NetworkResult.Error -> {
                // When a cached value was already emitted, a failed refresh is silent and the
                // caller keeps the cached product.
                if (cached == null) {
                    emit(NetworkResult.Error(result.exception))
                }
            }
        }
    }.flowOn(Dispatchers.IO)

    /**
     * Generates a random 24-character hex object id on the device, which is sent
     * along with created products.
     */
    private fun generateObjectIdHex(): String {
        val chars = "0123456789abcdef"
        val rand = java.security.SecureRandom()
        // Each character adds 4 random bits, so 24 characters give 96 bits.
        return (1..24).map { chars[rand.nextInt(chars.length)] }.joinToString("")
    }

    /**
     * Adds an operation to the sync queue while compacting it:
     *
     *  - CREATE → all prior operations for the entity are cleared and a CREATE is queued.
     *  - UPDATE → merged into any pending CREATE in this queue; if no pending CREATE,
     *             prior operations are cleared and an UPDATE is queued.
     *  - DELETE → all prior pending operations for that entity are cleared. If no pending
     *             CREATE existed, one DELETE op is queued. If a pending CREATE existed, the
     *             product never reached the server and nothing more is queued.
     */
    private suspend fun enqueueOperation(type: SyncType, entityType: SyncEntityType, entityId: String, payload: String?) {
        // The existing operations must be read before the deleteByEntity calls below remove them.
        // The pending-CREATE checks depend on this snapshot.
        val existingOps = syncOperationDao.getOperationsByEntity(entityId, entityType)

        if (type == SyncType.DELETE) {
            syncOperationDao.deleteByEntity(entityId, entityType)
            // A product that was only created locally needs no server-side delete.
            val hadPendingCreate = existingOps.any { it.type == SyncType.CREATE }
            if (!hadPendingCreate) {
                syncOperationDao.insert(
                    SyncOperation(type = SyncType.DELETE, entityType = entityType, entityId = entityId, payload = null)
                )
            }
            return
        }

        if (type == SyncType.UPDATE) {
            val existingCreate = existingOps.find { it.type == SyncType.CREATE }
            if (existingCreate != null) {
                // The merged operation stays a CREATE but carries the newer payload. The server
                // then receives a single create with the latest fields.
                syncOperationDao.delete(existingCreate)
                syncOperationDao.insert(existingCreate.copy(payload = payload))
                return
            }
            // No pending CREATE — queue the update directly
            syncOperationDao.deleteByEntity(entityId, entityType)
            syncOperationDao.insert(SyncOperation(type = SyncType.UPDATE, entityType = entityType, entityId = entityId, payload = payload))
            return
        }

        // CREATE
        syncOperationDao.deleteByEntity(entityId, entityType)
        syncOperationDao.insert(SyncOperation(type = SyncType.CREATE, entityType = entityType, entityId = entityId, payload = payload))
    }

    // Offline-first create: when offline or on a network failure the product is cached in Room
    // as PENDING_CREATE and a CREATE operation is queued. The locally generated objectId is also
    // sent in the request.
    override fun addProduct(name: String, retailPrice: Double, wholesalePrice: Double, ownPrice: Double, unit: String, categoryId: String?, description: String?): Flow<NetworkResult<Product>> = flow {
        val appId = generateObjectIdHex()
        val nowStr = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", java.util.Locale.US)
            .apply { timeZone = java.util.TimeZone.getTimeZone("UTC") }.format(java.util.Date())

        val localProduct = Product(
            id = appId, userId = "", name = name, retailPrice = retailPrice, wholesalePrice = wholesalePrice,
            ownPrice = ownPrice, unit = unit, categoryId = categoryId, description = description,
            createdAt = nowStr, updatedAt = nowStr, syncStatus = "PENDING_CREATE"
        )
        val request = ProductRequestDto(name, retailPrice, wholesalePrice, ownPrice, unit, categoryId, description, id = appId)
        val requestJson = com.google.gson.Gson().toJson(request)

        // This takes one connectivity snapshot. A connection lost after this check shows up as an
        // IOException below.
        val isOnline = networkMonitor.isOnline().first()
        if (isOnline) {
            when (val result = safeApiCall { apiService.addProduct(request) }) {
                is NetworkResult.Success -> {
                    val domain = result.data.toDomain()
                    // The server copy replaces any cached row and is marked SYNCED, so nothing is
                    // queued.
                    productDao.insertProduct(ProductEntity.fromDomain(domain).copy(syncStatus = "SYNCED"))
                    emit(NetworkResult.Success(domain, isFromCache = false))
                    return@flow
                }
                is NetworkResult.Error -> {
                    // Only an IOException counts as offline. Other errors are emitted, and nothing
                    // is cached or queued for them.
                    if (result.exception is java.io.IOException) {
                        productDao.insertProduct(ProductEntity.fromDomain(localProduct))
                    } else {
                        emit(NetworkResult.Error(result.exception)); return@flow
                    }
                }
            }
        } else {
            productDao.insertProduct(ProductEntity.fromDomain(localProduct))
        }
        // This is reached only when offline or after an IOException. A server-confirmed create has
        // already returned.
        enqueueOperation(SyncType.CREATE, SyncEntityType.PRODUCT, appId, requestJson)
        store.baniyas.data.local.sync.SyncScheduler.schedule(context)
        // isFromCache = true marks the product as not yet on the server.
        emit(NetworkResult.Success(localProduct, isFromCache = true))
    }.flowOn(Dispatchers.IO)

    // Offline-first update. Fields that are not provided fall back to the cached values.
    // The server is called when online; the local cache is used when offline or on IOException.
    // UPDATE ops are compacted into a pending CREATE when one exists.
    override fun updateProduct(id: String, name: String?, retailPrice: Double?, wholesalePrice: Double?, ownPrice: Double?, unit: String?, categoryId: String?, description: String?): Flow<NetworkResult<Product>> = flow {
        // If nothing is cached, fields left null fall back to "" or 0.0 in both the local row and
        // the request.
        val cached = productDao.getProductById(id)
        val nowStr = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", java.util.Locale.US)
            .apply { timeZone = java.util.TimeZone.getTimeZone("UTC") }.format(java.util.Date())

        val locallyUpdated = Product(
            id = id,
            userId = cached?.userId ?: "",
            name = name ?: cached?.name ?: "",
            retailPrice = retailPrice ?: cached?.retailPrice ?: 0.0,
            wholesalePrice = wholesalePrice ?: cached?.wholesalePrice ?: 0.0,
            ownPrice = ownPrice ?: cached?.ownPrice ?: 0.0,
            unit = unit ?: cached?.unit ?: "",
            categoryId = categoryId ?: cached?.categoryId,
            description = description ?: cached?.description,
            createdAt = cached?.createdAt ?: "",
            updatedAt = nowStr,
            syncStatus = if (cached?.syncStatus == "PENDING_CREATE") "PENDING_CREATE" else "PENDING_UPDATE"
        )
        // The request carries every merged field, not only the changed ones. This lets it replace
        // the payload of a pending CREATE.
        val request = ProductRequestDto(locallyUpdated.name, locallyUpdated.retailPrice, locallyUpdated.wholesalePrice, locallyUpdated.ownPrice, locallyUpdated.unit, locallyUpdated.categoryId, locallyUpdated.description)
        val requestJson = com.google.gson.Gson().toJson(request)

        val isOnline = networkMonitor.isOnline().first()
        if (isOnline) {
            when (val result = safeApiCall { apiService.updateProduct(id, request) }) {
                is NetworkResult.Success -> {
                    val domain = result.data.toDomain()
                    productDao.insertProduct(ProductEntity.fromDomain(domain).copy(syncStatus = "SYNCED"))
                    emit(NetworkResult.Success(domain, isFromCache = false))
                    return@flow
                }
                is NetworkResult.Error -> {
                    if (result.exception is java.io.IOException) {
                        productDao.insertProduct(ProductEntity.fromDomain(locallyUpdated))
                    } else {
                        emit(NetworkResult.Error(result.exception)); return@flow
                    }
                }
            }
        } else {
            productDao.insertProduct(ProductEntity.fromDomain(locallyUpdated))
        }
        enqueueOperation(SyncType.UPDATE, SyncEntityType.PRODUCT, id, requestJson)
        store.baniyas.data.local.sync.SyncScheduler.schedule(context)
        emit(NetworkResult.Success(locallyUpdated, isFromCache = true))
    }.flowOn(Dispatchers.IO)

    override fun deleteProduct(id: String): Flow<NetworkResult<Product>> = flow {
        // Capture the product before removing it locally so it can be emitted.
        val cached = productDao.getProductById(id)
        // Only cached products can be deleted. A product that exists only on the server yields
        // this error.
        if (cached == null) {
            emit(NetworkResult.Error(Exception("Product not found"))); return@flow
        }
        val domain = cached.toDomain()

        val isOnline = networkMonitor.isOnline().first()
        if (!isOnline) {
            // The row is removed before queuing, so the product disappears from cached product
            // lists immediately.
            productDao.deleteProductById(id)
            // If the product still has a pending CREATE, this clears its queue and sends nothing
            // to the server.
            enqueueOperation(SyncType.DELETE, SyncEntityType.PRODUCT, id, null)
            store.baniyas.data.local.sync.SyncScheduler.schedule(context)
            emit(NetworkResult.Success(domain, isFromCache = true))
            return@flow
        }
        when (val result = safeApiCall { apiService.deleteProduct(id) }) {
            is NetworkResult.Success -> productDao.deleteProductById(id)
            is NetworkResult.Error -> {
                // As with create and update, only an IOException is handled offline. Other errors
                // leave the cached row in place.
                if (result.exception is java.io.IOException) {
                    productDao.deleteProductById(id)
                    enqueueOperation(SyncType.DELETE, SyncEntityType.PRODUCT, id, null)
                    store.baniyas.data.local.sync.SyncScheduler.schedule(context)
                    emit(NetworkResult.Success(domain, isFromCache = true))
                    return@flow
                } else {
                    emit(NetworkResult.Error(result.exception)); return@flow
                }
            }
        }
        // Reached only after the server confirmed the delete.
        emit(NetworkResult.Success(domain, isFromCache = false))
    }.flowOn(Dispatchers.IO)

    // Emits cached categories from Room while the server copy is refreshed into the cache.
    override fun getCategories(): Flow<NetworkResult<List<Category>>> = channelFlow {
        launch {
            categoryDao.getCategoriesFlow().collect { entities ->
                send(NetworkResult.Success(entities.map { it.toDomain() }))
            }
        }
        launch {
            val response = safeApiCall { apiService.getCategories(null) }
            // Errors are ignored here, so the caller sees only cached categories when the refresh
            // fails.
            if (response is NetworkResult.Success) {
                response.data.forEach { dto ->
                    categoryDao.insertCategory(CategoryEntity.fromDomain(dto.toDomain()))
                }
            }
        }
    }.flowOn(Dispatchers.IO)

    internal fun ProductDto.toDomain(): Product = Product(
        id = id,
        userId = userId,
        name = name,
        retailPrice = retailPrice,
        wholesalePrice = wholesalePrice,
        ownPrice = ownPrice,
        unit = unit,
        categoryId = categoryId,
        description = description,
        createdAt = createdAt,
        updatedAt = updatedAt
    )

    internal fun CategoryDto.toDomain(): Category = Category(
        id = id,
        userId = userId,
        name = name,
        description = description,
        createdAt = createdAt,
        updatedAt = updatedAt
    )
}
