/*
 * Binds a list of test-suite placements to inflated rows. Each row shows the placement's name, its
 * ID, an icon chosen by ad type and a type label. The base adapter inflates a view with createView
 * and fills it with bindView. Count, item and ID all come straight from the placements list, so
 * assigning a new list changes what later binds show.
 */
package com.fyber.fairbid

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.sdk.R
import java.util.Locale

internal class FyberPlacementListAdapter(
    inflater: LayoutInflater,
    var placements: List<TestSuitePlacement>
) : BaseListAdapter(inflater) {

    override fun createView(inflater: LayoutInflater, position: Int, parent: ViewGroup): View =
        inflater.inflate(R.layout.fb_row_fyber_placement, parent, false)

    override fun getCount(): Int = placements.size
    override fun getItemAt(position: Int): Any = placements[position]
    override fun getItemId(position: Int): Long = position.toLong()

    override fun bindView(view: View, item: Any) {
        val placement = item as TestSuitePlacement
        view.findViewById<TextView?>(R.id.text_placement_name)?.text = placement.name
        view.findViewById<TextView?>(R.id.text_placement_id)?.text = "ID: ${placement.id}"
        // A null ad type is treated as UNKNOWN, which falls through to the warning icon and is
        // labelled from its own toString.
        val adType = placement.adType ?: Constants.AdType.UNKNOWN
        val typeIconId = when (adType) {
            Constants.AdType.REWARDED -> R.drawable.fb_ic_rewarded
            Constants.AdType.INTERSTITIAL -> R.drawable.fb_ic_interstitial
            Constants.AdType.BANNER -> R.drawable.fb_ic_banner
            else -> R.drawable.fb_ic_warning
        }
        view.findViewById<ImageView?>(R.id.placement_type_icon)?.setImageResource(typeIconId)
        // With more than one ad unit the label adds a variant count with that suffix in italics.
        // For example, a type whose text is REWARDED with three units gives "Rewarded - 3 variants
        // available". One unit or none shows only the type name.
        val variantsCount = placement.adUnits.size
        view.findViewById<TextView?>(R.id.text_placement_type)?.text =
            if (variantsCount > 1) {
                val adTypeName = adType.toString().toLowerCase(Locale.getDefault()).capitalize()
                SpannableStringBuilder(
                    "$adTypeName - $variantsCount variants available"
                ).apply {
                    // italicise the " - N variants available" suffix
                    setSpan(
                        StyleSpan(Typeface.ITALIC),
                        adTypeName.length,
                        length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            } else {
                adType.toString().toLowerCase(Locale.getDefault()).capitalize()
            }
    }
}
