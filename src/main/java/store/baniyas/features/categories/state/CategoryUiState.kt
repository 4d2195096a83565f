package store.baniyas.features.categories.state

import store.baniyas.features.categories.model.Category

// ─── UI State ─────────────────────────────────────────────────────────────────

data class CategoryUiState(
    // List
    val categories: List<Category> = emptyList(),
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val errorMessage: String? = null,
    val searchQuery: String = "",

    // Edit mode
    val selectedCategory: Category? = null,
    val isDetailLoading: Boolean = false,
    val detailError: String? = null,

    // Form
    val formName: String = "",
    val formNameError: String? = null,
    val formDescription: String = "",
    val isFormSubmitting: Boolean = false,
    val formError: String? = null,
    val isSaved: Boolean = false,
)
