/*
 * Shows a placement's ad units as test suite list rows. Count, items and ids all read adUnits, and
 * each row shows the unit's name, its id and an icon picked by the constructor's ad type.
 */
package com.fyber.fairbid

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.sdk.R

internal class TestSuiteAdUnitListAdapter(
    inflater: LayoutInflater,
    private val adType: Constants.AdType
) : BaseListAdapter(inflater) {

    var adUnits: List<FetchContext> = emptyList()

    override fun getCount(): Int = adUnits.size

    override fun createView(inflater: LayoutInflater, position: Int, parent: ViewGroup): View {
        return inflater.inflate(R.layout.fb_row_fyber_placement, parent, false)
    }

    /**
     * Throws if position is outside adUnits.
     */
    override fun itemAt(position: Int): Any {
        return adUnits[position]
    }

    /**
     * Ids are positions, so they change when adUnits is reassigned in a different order.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun bindView(view: View, item: Any) {
        // Items come from itemAt, so the cast holds.
        val adUnit = item as FetchContext
        val placementName = view.findViewById<TextView>(R.id.text_placement_name)
        val placementId = view.findViewById<TextView>(R.id.text_placement_id)
        val placementType = view.findViewById<TextView>(R.id.text_placement_type)
        val placementTypeIcon = view.findViewById<ImageView>(R.id.placement_type_icon)

        placementName.text = adUnit.name
        placementId.text = "ID: ${adUnit.id}"

        // The type label stays hidden and the icon shows the type, with the warning icon for types
        // other than interstitial, rewarded and banner.
        placementType.visibility = View.GONE
        placementTypeIcon.setImageResource(
            when (adType) {
                Constants.AdType.INTERSTITIAL -> R.drawable.fb_ic_interstitial
                Constants.AdType.REWARDED -> R.drawable.fb_ic_rewarded
                Constants.AdType.BANNER -> R.drawable.fb_ic_banner
                else -> R.drawable.fb_ic_warning
            }
        )
    }
}
