package store.baniyas.di

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import store.baniyas.data.repository.AuthRepositoryImpl
import store.baniyas.domain.repository.AuthRepository
import store.baniyas.features.categories.repository.CategoryRepository
import store.baniyas.features.categories.repository.CategoryRepositoryImpl
import store.baniyas.features.chatbot.repository.ChatRepository
import store.baniyas.features.chatbot.repository.ChatRepositoryImpl
import store.baniyas.features.home.repository.HomeRepository
import store.baniyas.features.home.repository.HomeRepositoryImpl
import store.baniyas.features.khata.repository.KhataRepository
import store.baniyas.features.khata.repository.KhataRepositoryImpl
import store.baniyas.features.products.repository.ProductRepository
import store.baniyas.features.products.repository.ProductRepositoryImpl
import store.baniyas.features.profile.repository.ProfileRepository
import store.baniyas.features.profile.repository.ProfileRepositoryImpl
import store.baniyas.features.shortage.repository.ShortageRepository
import store.baniyas.features.shortage.repository.ShortageRepositoryImpl
import store.baniyas.features.subscription.repository.SubscriptionRepository
import store.baniyas.features.subscription.repository.SubscriptionRepositoryImpl

/**
 * Binds repository interfaces to their implementations.
 * Only interface -> implementation bindings live here.
 */
@Module
@InstallIn(SingletonComponent::class)
abstract class RepositoryModule {

    // ── Auth       ───────────────────────────────────────────────────────
    @Binds
    @Singleton
    abstract fun bindAuthRepository(
        authRepositoryImpl: AuthRepositoryImpl
    ): AuthRepository

    // ── Home ─────────────────────────────────────────────────────────────
    @Binds
    @Singleton
    abstract fun bindHomeRepository(
        homeRepositoryImpl: HomeRepositoryImpl
    ): HomeRepository

    // ── Products ────────────────────────────────────────────────────────
    @Binds
    @Singleton
    abstract fun bindProductRepository(
        productRepositoryImpl: ProductRepositoryImpl
    ): ProductRepository

    // ── Categories ────────────────────────────────────────────────────
    @Binds
    @Singleton
    abstract fun bindCategoryRepository(
        categoryRepositoryImpl: CategoryRepositoryImpl
    ): CategoryRepository

    // ── Profile ───────────────────────────────────────────────────────
    @Binds
    @Singleton
    abstract fun bindProfileRepository(
        profileRepositoryImpl: ProfileRepositoryImpl
    ): ProfileRepository

    // ── Khata ──────────────────────────────────────────────────────────
    @Binds
    @Singleton
    abstract fun bindKhataRepository(
        khataRepositoryImpl: KhataRepositoryImpl
    ): KhataRepository

    // ── Chat ───────────────────────────────────────────────────────────
    @Binds
    @Singleton
    abstract fun bindChatRepository(
        chatRepositoryImpl: ChatRepositoryImpl
    ): ChatRepository

    // ── Shortage Reports ────────────────────────────────────────────
    @Binds
    @Singleton
    abstract fun bindShortageRepository(
        shortageRepositoryImpl: ShortageRepositoryImpl
    ): ShortageRepository

    // ── Subscription ────────────────────────────────────────────────
    @Binds
    @Singleton
    abstract fun bindSubscriptionRepository(
        subscriptionRepositoryImpl: SubscriptionRepositoryImpl
    ): SubscriptionRepository
}
