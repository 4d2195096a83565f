/*
 * Models two outcomes as a sealed set: showing a toast with a message, or navigating back.
 */
package store.baniyas.features.products.state

sealed class ProductAction {
    data class ShowToast(val message: String) : ProductAction()
    object NavigateBack : ProductAction()
}
