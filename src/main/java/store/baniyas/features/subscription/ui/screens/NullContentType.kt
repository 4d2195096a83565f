package store.baniyas.features.subscription.ui.screens

// Default content type for lazy list items
internal val NullContentType: (Any?) -> Nothing? = { null }
