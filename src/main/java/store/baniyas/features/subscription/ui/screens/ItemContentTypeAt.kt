package store.baniyas.features.subscription.ui.screens

internal class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Looks up the item's content type by list position; the index must be within items.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
