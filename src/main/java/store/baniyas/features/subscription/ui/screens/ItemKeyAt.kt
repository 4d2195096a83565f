package store.baniyas.features.subscription.ui.screens

internal class ItemKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    /**
     * Looks up the item's key by list position; the index must be within items.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
