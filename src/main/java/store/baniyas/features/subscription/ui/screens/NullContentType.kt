package store.baniyas.features.subscription.ui.screens

// Default content type for lazy list items
private val NullContentType: (Any?) -> Nothing? = { null }
