/*
 * Holds the route patterns for the product screens, plus helpers that put a concrete id where the
 * details and edit patterns have {productId}.
 */
package store.baniyas.features.products.navigation

object ProductsNavigation {
    const val PRODUCT_LIST_ROUTE = "products"
    const val ADD_PRODUCT_ROUTE = "products/add"
    const val EDIT_PRODUCT_ROUTE = "products/{productId}/edit"
    const val PRODUCT_DETAILS_ROUTE = "products/{productId}"

    /**
     * The result must match PRODUCT_DETAILS_ROUTE's shape, so both need to change together.
     */
    fun productDetailsRoute(productId: String) = "products/$productId"
    fun editProductRoute(productId: String) = "products/$productId/edit"
}
