/*
 * Looks up the auction summary views by id once, when built from rootView, so binding code can
 * fill the winner icon, name, instance and price without repeated findViewById calls.
 */
package com.fyber.fairbid

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.fyber.fairbid.sdk.R

class AuctionSummaryViewHolder(val rootView: View) {

    val summaryContainer: View = rootView.findViewById(R.id.auction_summary_container)

    val winnerIcon: ImageView = rootView.findViewById(R.id.auction_winner_icon)

    val winnerName: TextView = rootView.findViewById(R.id.auction_winner_name)

    val networkInstance: TextView = rootView.findViewById(R.id.network_instance)

    val winningPrice: TextView = rootView.findViewById(R.id.winning_price)
}
