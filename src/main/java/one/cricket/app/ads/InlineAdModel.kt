/*
 * Holds an inline ad's view and its visible and loaded flags, reported as item type 3.
 */
package one.cricket.app.ads

import android.view.View
import one.cricket.app.utils.ItemModel

class InlineAdModel(var view: View?, var visible:Boolean, var loaded:Boolean):ItemModel {
    override fun getItemType(): Int {
        return 3
    }
}
