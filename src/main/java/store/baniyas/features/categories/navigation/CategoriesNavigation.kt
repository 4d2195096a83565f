/*
 * Holds the category screens' route strings; editCategoryRoute builds the same path that
 * EDIT_CATEGORY_ROUTE describes, with the id put in place of {categoryId}.
 */
package store.baniyas.features.categories.navigation

object CategoriesNavigation {
    const val CATEGORY_LIST_ROUTE = "categories"
    const val ADD_CATEGORY_ROUTE = "categories/add"
    const val EDIT_CATEGORY_ROUTE = "categories/{categoryId}/edit"

    fun editCategoryRoute(categoryId: String) = "categories/$categoryId/edit"
}
