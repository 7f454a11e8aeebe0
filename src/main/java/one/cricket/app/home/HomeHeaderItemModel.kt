/*
 * Carries a header date string and reports item type 0.
 */
package one.cricket.app.home

import one.cricket.app.utils.ItemModel

class HomeHeaderItemModel(val date: String) : ItemModel {
    override fun getItemType(): Int {
        return 0
    }
}
