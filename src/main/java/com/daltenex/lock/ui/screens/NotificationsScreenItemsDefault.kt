package com.daltenex.lock.ui.screens

// Default content type for list items: no content type for any item
object NotificationsScreenItemsDefault : (Any?) -> Any? {
    /**
     * Every item gets null, so no item is told apart by content type.
     */
    override fun invoke(item: Any?): Any? = null
}
