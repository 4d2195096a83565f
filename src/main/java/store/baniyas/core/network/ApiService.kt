/*
 * Declares the backend's REST endpoints as a Retrofit interface covering auth, dashboard,
 * categories, products, the shortage list, khata parties and transactions, payments,
 * subscriptions, user profile and chat. Every method is a suspend function that returns
 * Response<T>, so an HTTP error status comes back as a value instead of an exception, and callers
 * must check isSuccessful before reading body. Paths have no leading slash, so Retrofit resolves
 * them against the base URL of the Retrofit instance that builds this interface. AuthInterceptor
 * matches the auth/login and auth/register paths by substring and sends those requests without a
 * bearer token.
 */
package store.baniyas.core.network

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

import store.baniyas.data.remote.dto.CategoryDto
import store.baniyas.data.remote.dto.CategoryRequestDto
import store.baniyas.data.remote.dto.ChatHistoryResponseDto
import store.baniyas.data.remote.dto.ChatMessageRequestDto
import store.baniyas.data.remote.dto.ChatbotResponseDto
import store.baniyas.data.remote.dto.CreateOrderRequestDto
import store.baniyas.data.remote.dto.CreateOrderResponseDto
import store.baniyas.data.remote.dto.DashboardResponseDto
import store.baniyas.data.remote.dto.KhataPartyDto
import store.baniyas.data.remote.dto.KhataPartyRequestDto
import store.baniyas.data.remote.dto.KhataSummaryResponseDto
import store.baniyas.data.remote.dto.KhataTransactionDto
import store.baniyas.data.remote.dto.KhataTransactionRequestDto
import store.baniyas.data.remote.dto.LoginRequestDto
import store.baniyas.data.remote.dto.LoginResponseDto
import store.baniyas.data.remote.dto.PaymentHistoryDto
import store.baniyas.data.remote.dto.PaymentVerifyRequestDto
import store.baniyas.data.remote.dto.PaymentVerifyResponseDto
import store.baniyas.data.remote.dto.ProductDto
import store.baniyas.data.remote.dto.ProductRequestDto
import store.baniyas.data.remote.dto.ProductsResponseDto
import store.baniyas.data.remote.dto.RegisterRequestDto
import store.baniyas.data.remote.dto.RegisterResponseDto
import store.baniyas.data.remote.dto.ShortageItemDto
import store.baniyas.data.remote.dto.ShortageItemRequestDto
import store.baniyas.data.remote.dto.SubscriptionDto
import store.baniyas.data.remote.dto.UserDto
import store.baniyas.data.remote.dto.UserUpdateRequestDto

interface ApiService {

    /**
     * AuthInterceptor leaves this request and register unchanged, so a 401 from either one never
     * clears the stored session.
     */
    @POST("auth/login")
    suspend fun login(@Body request: LoginRequestDto): Response<LoginResponseDto>

    @POST("auth/register")
    suspend fun register(@Body request: RegisterRequestDto): Response<RegisterResponseDto>

    @GET("dashboard")
    suspend fun getDashboard(): Response<DashboardResponseDto>

    /**
     * Retrofit leaves out a query parameter whose value is null, so passing null requests the
     * unfiltered list.
     */
    @GET("categories")
    suspend fun getCategories(@Query("search") search: String?): Response<List<CategoryDto>>

    @POST("categories")
    suspend fun addCategory(@Body request: CategoryRequestDto): Response<CategoryDto>

    /**
     * The update sends the same request DTO that creation uses. Retrofit URL-encodes the id path
     * value by default.
     */
    @PATCH("categories/{id}")
    suspend fun updateCategory(@Path("id") id: String, @Body request: CategoryRequestDto): Response<CategoryDto>

    /**
     * A delete returns the removed entity's DTO as its body, not Unit. The other delete endpoints
     * follow the same pattern.
     */
    @DELETE("categories/{id}")
    suspend fun deleteCategory(@Path("id") id: String): Response<CategoryDto>

    /**
     * page and limit are sent on every call. search and categoryId are each omitted when null, so
     * one filter can be used without the other.
     */
    @GET("products")
    suspend fun getProducts(
        @Query("page") page: Int,
        @Query("limit") limit: Int,
        @Query("search") search: String?,
        @Query("categoryId") categoryId: String?
    ): Response<ProductsResponseDto>

    @GET("products/{id}")
    suspend fun getProductDetails(@Path("id") id: String): Response<ProductDto>

    @POST("products")
    suspend fun addProduct(@Body request: ProductRequestDto): Response<ProductDto>

    @PATCH("products/{id}")
    suspend fun updateProduct(@Path("id") id: String, @Body request: ProductRequestDto): Response<ProductDto>

    @DELETE("products/{id}")
    suspend fun deleteProduct(@Path("id") id: String): Response<ProductDto>

    /**
     * A null search omits the parameter, just as it does for categories.
     */
    @GET("shortage")
    suspend fun getShortageItems(@Query("search") search: String?): Response<List<ShortageItemDto>>

    @GET("shortage/{id}")
    suspend fun getShortageItemDetails(@Path("id") id: String): Response<ShortageItemDto>

    @POST("shortage")
    suspend fun addShortageItem(@Body request: ShortageItemRequestDto): Response<ShortageItemDto>

    @PATCH("shortage/{id}")
    suspend fun updateShortageItem(@Path("id") id: String, @Body request: ShortageItemRequestDto): Response<ShortageItemDto>

    @DELETE("shortage/{id}")
    suspend fun deleteShortageItem(@Path("id") id: String): Response<ShortageItemDto>

    @GET("payments/history")
    suspend fun getPaymentHistory(): Response<List<PaymentHistoryDto>>

    @GET("subscriptions/current")
    suspend fun getCurrentSubscription(): Response<SubscriptionDto>

    @GET("khata/summary")
    suspend fun getKhataSummary(): Response<KhataSummaryResponseDto>

    @GET("khata/parties")
    suspend fun getKhataParties(): Response<List<KhataPartyDto>>

    @POST("khata/parties")
    suspend fun addKhataParty(@Body request: KhataPartyRequestDto): Response<KhataPartyDto>

    /**
     * Parties are created and updated with the same KhataPartyRequestDto.
     */
    @PATCH("khata/parties/{id}")
    suspend fun updateKhataParty(@Path("id") id: String, @Body request: KhataPartyRequestDto): Response<KhataPartyDto>

    @DELETE("khata/parties/{id}")
    suspend fun deleteKhataParty(@Path("id") id: String): Response<KhataPartyDto>

    /**
     * partyId is non-null, so this endpoint always returns the transactions of one party and
     * cannot list transactions across all parties.
     */
    @GET("khata/transactions")
    suspend fun getKhataTransactions(@Query("partyId") partyId: String): Response<List<KhataTransactionDto>>

    @POST("khata/transactions")
    suspend fun addKhataTransaction(@Body request: KhataTransactionRequestDto): Response<KhataTransactionDto>

    /**
     * Transaction updates reuse the creation DTO, like the other PATCH endpoints.
     */
    @PATCH("khata/transactions/{id}")
    suspend fun updateKhataTransaction(@Path("id") id: String, @Body request: KhataTransactionRequestDto): Response<KhataTransactionDto>

    @DELETE("khata/transactions/{id}")
    suspend fun deleteKhataTransaction(@Path("id") id: String): Response<KhataTransactionDto>

    /**
     * Creating an order and verifying a payment are separate POSTs, and this interface enforces no
     * order between them.
     */
    @POST("payments/create-order")
    suspend fun createOrder(@Body request: CreateOrderRequestDto): Response<CreateOrderResponseDto>

    @POST("payments/verify")
    suspend fun verifyPayment(@Body request: PaymentVerifyRequestDto): Response<PaymentVerifyResponseDto>

    /**
     * users/me accepts both GET and PATCH, and each returns the full UserDto.
     */
    @GET("users/me")
    suspend fun getUserProfile(): Response<UserDto>

    @PATCH("users/me")
    suspend fun updateUserProfile(@Body request: UserUpdateRequestDto): Response<UserDto>

    @POST("chat")
    suspend fun getChatbotResponse(
        @Body request: ChatMessageRequestDto
    ): Response<ChatbotResponseDto>

    /**
     * Returns the same UserDto type as getUserProfile but from a different path, auth/profile.
     */
    @GET("auth/profile")
    suspend fun getProfile(): Response<UserDto>

    /**
     * A Response<Unit> has no usable body, so callers decide success only from the status code.
     */
    @POST("auth/logout")
    suspend fun logout(): Response<Unit>

    /**
     * Chat history is paged, and both page and limit are always sent.
     */
    @GET("chat/history")
    suspend fun getChatHistory(
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): Response<ChatHistoryResponseDto>

    /**
     * Deletes the whole chat history at once, because this call takes no id.
     */
    @DELETE("chat/history")
    suspend fun deleteChatHistory(): Response<Unit>
}
