package store.baniyas.features.subscription.model

/**
 * Enum representing the possible states of a subscription.
 */
enum class SubscriptionStatus { TRIAL, ACTIVE, EXPIRED, UNKNOWN }
