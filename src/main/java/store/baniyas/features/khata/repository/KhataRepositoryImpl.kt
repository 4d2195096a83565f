/*
 * Keeps a local-first ledger of parties and their transactions. Every add, edit or delete writes
 * the Room rows at once, adjusts the party's stored balance, queues a sync operation, emits the
 * local result and then calls SyncScheduler.schedule. When used only through this class,
 * enqueueOperation collapses the queue so each entity has at most one pending operation. The party
 * list and the summary read the database and call the server only when forceRefresh is set or
 * nothing is stored locally. Balances follow one sign rule: a GAVE entry adds its amount to the
 * party, and any other type subtracts it.
 */
package store.baniyas.features.khata.repository

import android.content.Context
import com.google.gson.Gson
import dagger.hilt.android.qualifiers.ApplicationContext
import java.security.SecureRandom
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import store.baniyas.core.network.ApiService
import store.baniyas.core.network.NetworkMonitor
import store.baniyas.core.network.NetworkResult
import store.baniyas.core.network.safeApiCall
import store.baniyas.data.local.dao.KhataPartyDao
import store.baniyas.data.local.dao.KhataTransactionDao
import store.baniyas.data.local.dao.SyncOperationDao
import store.baniyas.data.local.entity.KhataPartyEntity
import store.baniyas.data.local.entity.KhataTransactionEntity
import store.baniyas.data.local.entity.SyncEntityType
import store.baniyas.data.local.entity.SyncOperation
import store.baniyas.data.local.entity.SyncType
import store.baniyas.data.local.sync.SyncScheduler
import store.baniyas.data.remote.dto.KhataPartyDto
import store.baniyas.data.remote.dto.KhataPartyRequestDto
import store.baniyas.data.remote.dto.KhataTransactionDto
import store.baniyas.data.remote.dto.KhataTransactionRequestDto
import store.baniyas.features.khata.model.KhataParty
import store.baniyas.features.khata.model.KhataTransaction
import store.baniyas.features.khata.ui.screens.nowIsoDate

/**
 * A single shared instance; the DAOs and the API service are internal, so other code in the same
 * module can reach them.
 */
@Singleton
class KhataRepositoryImpl @Inject constructor(
    internal val apiService: ApiService,
    internal val khataPartyDao: KhataPartyDao,
    internal val khataTransactionDao: KhataTransactionDao,
    private val syncOperationDao: SyncOperationDao,
    private val networkMonitor: NetworkMonitor,
    @ApplicationContext private val context: Context
) : KhataRepository {

    /**
     * Reads the party, adds delta to its balance and writes the copy back with insertParty under
     * the same id; an unknown partyId changes nothing. Example: a balance of 200 with a delta of
     * -40 is stored as 160.
     */
    private suspend fun updateLocalPartyBalance(partyId: String, delta: Double) {
        val existingParty = khataPartyDao.getPartyById(partyId)
        if (existingParty != null) {
            val updated = existingParty.copy(balance = existingParty.balance + delta)
            khataPartyDao.insertParty(updated)
        }
    }

    /**
     * Builds 24 characters, each one of 16 lowercase hex digits picked by SecureRandom, giving 96
     * random bits. The id is made on the device, so the local row and the queued request payload
     * carry the same id before any network call.
     */
    private fun generateObjectIdHex(): String {
        val chars = "0123456789abcdef"
        val rand = SecureRandom()
        return (1..24).map { chars[rand.nextInt(chars.length)] }.joinToString("")
    }

    private suspend fun enqueueOperation(
        type: SyncType,
        entityType: SyncEntityType,
        entityId: String,
        payload: String?
    ) {
        // The snapshot is taken before any delete, so the DELETE and UPDATE branches still see a
        // CREATE they are about to remove.
        val existingOps = syncOperationDao.getOperationsByEntity(entityId, entityType)
        when (type) {
            SyncType.DELETE -> {
                // Delete from queue entirely
                syncOperationDao.deleteByEntity(entityId, entityType)
                // If there's no pending CREATE operation, it means the object exists on the server, so insert DELETE
                if (!existingOps.any { it.type == SyncType.CREATE }) {
                    // Example: a party added offline and deleted before any sync loses its CREATE
                    // here, and nothing is queued, so the server never hears of it.
                    syncOperationDao.insert(
                        SyncOperation(
                            type = SyncType.DELETE,
                            entityType = entityType,
                            entityId = entityId,
                            payload = null
                        )
                    )
                }
            }
            SyncType.UPDATE -> {
                val existingCreate = existingOps.find { it.type == SyncType.CREATE }
                if (existingCreate != null) {
                    // Just update the payload of the existing CREATE operation
                    syncOperationDao.delete(existingCreate)
                    // The copy keeps the CREATE type, so an entity edited before its first sync
                    // still reaches the server as one create carrying the newest fields.
                    syncOperationDao.insert(existingCreate.copy(payload = payload))
                } else {
                    // Replace any existing UPDATE or DELETE with the new UPDATE
                    syncOperationDao.deleteByEntity(entityId, entityType)
                    // Example: two offline edits leave only the second UPDATE, and an UPDATE
                    // arriving after a queued DELETE replaces that DELETE.
                    syncOperationDao.insert(
                        SyncOperation(
                            type = SyncType.UPDATE,
                            entityType = entityType,
                            entityId = entityId,
                            payload = payload
                        )
                    )
                }
            }
            else -> { // CREATE or unknown
                // Insert as a new operation
                syncOperationDao.deleteByEntity(entityId, entityType) // Ensure there's only one
                // Any type other than DELETE or UPDATE is stored as CREATE, after deleteByEntity
                // has cleared whatever was queued for the entity.
                syncOperationDao.insert(
                    SyncOperation(
                        type = SyncType.CREATE,
                        entityType = entityType,
                        entityId = entityId,
                        payload = payload
                    )
                )
            }
        }
    }

    /**
     * Maps every database emission to the domain model and gives null while no row has this id;
     * there is no network call.
     */
    override fun getPartyById(id: String): Flow<KhataParty?> {
        return khataPartyDao.getPartyByIdFlow(id).map { it?.toDomain() }
            .flowOn(Dispatchers.IO)
    }

    /**
     * channelFlow lets the database collector and the optional refresh run as sibling coroutines
     * that both send into one channel, so the flow stays open as long as the database flow keeps
     * collecting.
     */
    override fun getParties(forceRefresh: Boolean): Flow<NetworkResult<List<KhataParty>>> = channelFlow {
        // Keep emitting whatever the local database holds
        launch {
            khataPartyDao.getPartiesFlow().collect { entities ->
                send(NetworkResult.Success(entities.map { it.toDomain() }, isFromCache = true))
            }
        }

        // A one-time read decides whether to refresh. Example: on a first launch with an empty
        // table, a sync starts even when forceRefresh is false.
        val localParties = khataPartyDao.getParties()
        if (forceRefresh || localParties.isEmpty()) {
            launch {
                // Parties with pending local changes keep their local rows; a failed fetch is sent
                // as an Error.
                syncParties(this@channelFlow)
            }
        }
    }.flowOn(Dispatchers.IO)

    override fun addParty(name: String, phone: String?, type: String): Flow<NetworkResult<KhataParty>> = flow {
        val customObjectId = generateObjectIdHex()
        val nowStr = nowIsoDate()
        
        // No server call is made here. userId stays empty and balance starts at 0.0, with the row
        // marked PENDING_CREATE.
        val localParty = KhataParty(
            id = customObjectId,
            userId = "",
            name = name,
            phone = phone,
            type = type,
            createdAt = nowStr,
            updatedAt = nowStr,
            syncStatus = "PENDING_CREATE",
            balance = 0.0
        )
        
        khataPartyDao.insertParty(KhataPartyEntity.fromDomain(localParty))
        
        // The request payload carries the client-made id, so the queued CREATE refers to the same
        // id as the local row.
        val dto = KhataPartyRequestDto(name, phone, type, customObjectId)
        val payloadJson = Gson().toJson(dto)
        enqueueOperation(SyncType.CREATE, SyncEntityType.KHATA_PARTY, customObjectId, payloadJson)
        
        // The one Success is emitted before scheduling and is flagged isFromCache, since nothing
        // has reached the server yet.
        emit(NetworkResult.Success(localParty, isFromCache = true))
        SyncScheduler.schedule(context)
    }.flowOn(Dispatchers.IO)

    override fun updateParty(id: String, name: String, phone: String?, type: String): Flow<NetworkResult<KhataParty>> = flow {
        // There is no existence check. For an unknown id, a new row is written with an empty
        // createdAt and a zero balance, and an UPDATE is queued.
        val existingEntity = khataPartyDao.getPartyById(id)
        val nowStr = nowIsoDate()
        
        val localParty = KhataParty(
            id = id,
            userId = existingEntity?.userId ?: "",
            name = name,
            phone = phone,
            type = type,
            createdAt = existingEntity?.createdAt ?: "",
            updatedAt = nowStr,
            syncStatus = if (existingEntity?.syncStatus == "PENDING_CREATE") "PENDING_CREATE" else "PENDING_UPDATE",
            balance = existingEntity?.balance ?: 0.0
        )
        
        khataPartyDao.insertParty(KhataPartyEntity.fromDomain(localParty))
        
        val dto = KhataPartyRequestDto(name, phone, type, id)
        val payloadJson = Gson().toJson(dto)
        enqueueOperation(SyncType.UPDATE, SyncEntityType.KHATA_PARTY, id, payloadJson)
        
        emit(NetworkResult.Success(localParty, isFromCache = true))
        SyncScheduler.schedule(context)
    }.flowOn(Dispatchers.IO)

    override fun deleteParty(id: String): Flow<NetworkResult<KhataParty>> = flow {
        val existingEntity = khataPartyDao.getPartyById(id)
        // For an unknown id, an Error is emitted and nothing is deleted or queued.
        if (existingEntity == null) {
            emit(NetworkResult.Error(Exception("Party not found")))
            return@flow
        }
        
        val localDomain = existingEntity.toDomain()
        
        // The party's transactions are removed locally as well, but only a DELETE for the party
        // itself is queued; SyncWorker drops the transactions' queued operations, as their rows
        // are gone.
        khataPartyDao.deletePartyById(id)
        khataTransactionDao.deleteTransactionsForParty(id)
        
        enqueueOperation(SyncType.DELETE, SyncEntityType.KHATA_PARTY, id, null)
        
        emit(NetworkResult.Success(localDomain, isFromCache = true))
        SyncScheduler.schedule(context)
    }.flowOn(Dispatchers.IO)

    override fun getTransactions(partyId: String?, forceRefresh: Boolean): Flow<NetworkResult<List<KhataTransaction>>> = channelFlow {
        // Local rows are emitted as they change; a fetch keeps rows with pending local changes.
        loadTransactions(partyId, this@KhataRepositoryImpl, forceRefresh)
    }.flowOn(Dispatchers.IO)

    override fun addTransaction(partyId: String, type: String, amount: Double, note: String?, transactionDate: String): Flow<NetworkResult<KhataTransaction>> = flow {
        val customObjectId = generateObjectIdHex()
        val nowStr = nowIsoDate()
        
        val localTxn = KhataTransaction(
            id = customObjectId,
            userId = "",
            partyId = partyId,
            type = type,
            amount = amount,
            note = note,
            transactionDate = transactionDate,
            createdAt = nowStr,
            updatedAt = nowStr,
            syncStatus = "PENDING_CREATE"
        )
        
        khataTransactionDao.insertTransaction(KhataTransactionEntity.fromDomain(localTxn))
        
        // Example: GAVE 100 raises the party's balance by 100, and GOT 40 lowers it by 40. If the
        // party row is missing, the transaction is still saved but no balance changes.
        val delta = if (type == "GAVE") amount else -amount
        updateLocalPartyBalance(partyId, delta)
        
        val dto = KhataTransactionRequestDto(partyId, type, amount, note, transactionDate, customObjectId)
        val payloadJson = Gson().toJson(dto)
        enqueueOperation(SyncType.CREATE, SyncEntityType.KHATA_TRANSACTION, customObjectId, payloadJson)
        
        emit(NetworkResult.Success(localTxn, isFromCache = true))
        SyncScheduler.schedule(context)
    }.flowOn(Dispatchers.IO)

    override fun updateTransaction(id: String, partyId: String, type: String, amount: Double, note: String?, transactionDate: String): Flow<NetworkResult<KhataTransaction>> = flow {
        // As with updateParty, a missing row is written as new, with an empty createdAt.
        val existingEntity = khataTransactionDao.getTransactionById(id)
        val nowStr = nowIsoDate()
        
        val localTxn = KhataTransaction(
            id = id,
            userId = existingEntity?.userId ?: "",
            partyId = partyId,
            type = type,
            amount = amount,
            note = note,
            transactionDate = transactionDate,
            createdAt = existingEntity?.createdAt ?: "",
            updatedAt = nowStr,
            syncStatus = if (existingEntity?.syncStatus == "PENDING_CREATE") "PENDING_CREATE" else "PENDING_UPDATE"
        )
        
        khataTransactionDao.insertTransaction(KhataTransactionEntity.fromDomain(localTxn))
        
        // With no earlier row there is nothing to undo, so neither balance changes, not even by
        // the new amount.
        if (existingEntity != null) {
            // Undo the old entry's effect on its party, then apply the new one to partyId.
            // Example: GAVE 100 edited to GOT 40 gives -100 + -40 = -140 for the same party.
            val oldDelta = if (existingEntity.type == "GAVE") -existingEntity.amount else existingEntity.amount
            val newDelta = if (type == "GAVE") amount else -amount
            // These are two separate calls, so moving an entry to another party removes its effect
            // from the old party and applies it to the new one. Example: GAVE 100 moved from A to
            // B gives A -100 and B +100.
            updateLocalPartyBalance(existingEntity.partyId, oldDelta)
            updateLocalPartyBalance(partyId, newDelta)
        }
        
        val dto = KhataTransactionRequestDto(partyId, type, amount, note, transactionDate, id)
        val payloadJson = Gson().toJson(dto)
        enqueueOperation(SyncType.UPDATE, SyncEntityType.KHATA_TRANSACTION, id, payloadJson)
        
        emit(NetworkResult.Success(localTxn, isFromCache = true))
        SyncScheduler.schedule(context)
    }.flowOn(Dispatchers.IO)

    override fun deleteTransaction(id: String): Flow<NetworkResult<KhataTransaction>> = flow {
        val existingEntity = khataTransactionDao.getTransactionById(id)
        if (existingEntity == null) {
            emit(NetworkResult.Error(Exception("Transaction not found")))
            return@flow
        }
        
        // The row is converted before it is deleted, because its type, amount and partyId are
        // still needed for the balance reversal and the emitted result.
        val localDomain = existingEntity.toDomain()
        
        khataTransactionDao.deleteTransactionById(id)
        
        // This reverses addTransaction's effect. Example: deleting GAVE 50 lowers the party's
        // balance by 50, and deleting GOT 50 raises it by 50.
        val delta = if (existingEntity.type == "GAVE") -existingEntity.amount else existingEntity.amount
        updateLocalPartyBalance(existingEntity.partyId, delta)
        
        enqueueOperation(SyncType.DELETE, SyncEntityType.KHATA_TRANSACTION, id, null)
        
        emit(NetworkResult.Success(localDomain, isFromCache = true))
        SyncScheduler.schedule(context)
    }.flowOn(Dispatchers.IO)

    override fun getKhataSummary(forceRefresh: Boolean): Flow<NetworkResult<Pair<Double, Double>>> =
        flow {
            // The pair holds the lena total first and the dena total second; a null projection
            // gives 0.0 for both.
            val projection = khataTransactionDao.getKhataSummaryProjection("GAVE")
            val localLena = projection?.totalLena ?: 0.0
            val localDena = projection?.totalDena ?: 0.0
            emit(NetworkResult.Success(Pair(localLena, localDena)))

            val localItems = khataTransactionDao.getTransactions()
            // The server is asked only when forced or when no transactions are stored locally. An
            // Error or any other non-Success result ends the flow after the local pair, so the
            // caller sees only that pair.
            if (!forceRefresh && localItems.isNotEmpty()) return@flow
            when (val res = safeApiCall { apiService.getKhataSummary() }) {
                is NetworkResult.Success -> {
                    emit(NetworkResult.Success(Pair(res.data.totalLenaHai, res.data.totalDenaHai)))
                }
                else -> {}
            }
        }.flowOn(Dispatchers.IO)

    /**
     * Converts a server party into the domain model; syncStatus is not passed, so the model's
     * default applies.
     */
    internal fun KhataPartyDto.toDomain() = KhataParty(
        id = id,
        userId = userId,
        name = name,
        phone = phone,
        type = type,
        createdAt = createdAt,
        updatedAt = updatedAt,
        balance = balance
    )

    /**
     * Converts a server transaction into the domain model the same way, leaving syncStatus at the
     * model's default.
     */
    internal fun KhataTransactionDto.toDomain() = KhataTransaction(
        id = id,
        userId = userId,
        partyId = partyId,
        type = type,
        amount = amount,
        note = note,
        transactionDate = transactionDate,
        createdAt = createdAt,
        updatedAt = updatedAt
    )
}
