/*
 * Renders test suite network instances as list rows. The adapter reads a replaceable items list,
 * inflates fb_row_instance_in_placement for new rows and fills them in bindView. Each row shows
 * the network icon, a display name, the instance id, eCPM lines for traditional instances and a
 * status icon chosen from the request status. Item ids are positions, so they change whenever
 * items is replaced.
 */
package com.fyber.fairbid

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.sdk.R

class TestSuiteInstanceAdapter(inflater: LayoutInflater) : BaseListAdapter<TestSuiteNetworkInstance>(inflater) {

    /**
     * A plain var with no setter logic; getCount and itemAt read it on each call, so positions
     * must be within its current size.
     */
    var items : List<TestSuiteNetworkInstance> = emptyList()

    override fun newView(inflater: LayoutInflater, position: Int, parent: ViewGroup): View =
        inflater.inflate(R.layout.fb_row_instance_in_placement, parent, false)

    override fun getCount(): Int = items.size

    override fun itemAt(position: Int): TestSuiteNetworkInstance = items[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getViewTypeCount(): Int = 2

    override fun getItemViewType(position: Int): Int = -1

    override fun bindView(view: View, testSuiteNetworkInstance: TestSuiteNetworkInstance) {
        val icon = view.findViewById<ImageView>(R.id.network_icon)
        val networkName = view.findViewById<TextView>(R.id.network_name)
        val autoECpmTextView = view.findViewById<TextView>(R.id.instance_auto_ecpm)
        val manualECpmTextView = view.findViewById<TextView>(R.id.instance_manual_ecpm)
        val idTextView = view.findViewById<TextView>(R.id.instance_id)
        // Set visible on every bind because bindView itself hides it for MARKETPLACE instances, so
        // a view bound again for another type shows the id.
        idTextView.visibility = View.VISIBLE
        val statusImg = view.findViewById<ImageView>(R.id.instance_status)
        icon.setImageResource(testSuiteNetworkInstance.networkIcon)
        // Shows the marketingName of the Network whose canonicalName equals the instance's
        // networkName; an unmatched name is shown unchanged.
        val marketingName = Network.values().firstOrNull { it.canonicalName == testSuiteNetworkInstance.networkName }?.marketingName ?: testSuiteNetworkInstance.networkName
        networkName.text = marketingName
        idTextView.text = "ID: ${testSuiteNetworkInstance.id}"

        if(testSuiteNetworkInstance.instanceType== InstanceType.TRADITIONAL) {
            autoECpmTextView.visibility = View.VISIBLE
            autoECpmTextView.text = view.context.getString(R.string.auto_ecpm, testSuiteNetworkInstance.autoECpm.toString())
            // An exact 0.0 manual eCPM counts as unset: only the auto line shows, in bold. Any
            // other value shows both lines, with the manual one bold.
            if (testSuiteNetworkInstance.manualECpm == 0.0) {
                manualECpmTextView.visibility = View.GONE
                autoECpmTextView.setTypeface(autoECpmTextView.typeface, Typeface.BOLD)
                manualECpmTextView.setTypeface(manualECpmTextView.typeface, Typeface.NORMAL)
            } else {
                manualECpmTextView.visibility = View.VISIBLE
                manualECpmTextView.setTypeface(manualECpmTextView.typeface, Typeface.BOLD)
                autoECpmTextView.setTypeface(autoECpmTextView.typeface, Typeface.NORMAL)
                manualECpmTextView.text = view.context.getString(R.string.manual_ecpm, testSuiteNetworkInstance.manualECpm.toString())
            }
        } else {
            // Non-traditional instances hide both eCPM lines; only MARKETPLACE also hides the id.
            if(testSuiteNetworkInstance.instanceType== InstanceType.MARKETPLACE) {
                idTextView.visibility = View.GONE
            }
            autoECpmTextView.visibility = View.GONE
            manualECpmTextView.visibility = View.GONE
        }

        val requestStatus = testSuiteNetworkInstance.requestStatus
        statusImg.visibility = if (requestStatus == InstanceStatus.IDLE) View.GONE else View.VISIBLE
        // the icon is chosen by the status's position in InstanceStatus
        when (requestStatus.ordinal) {
            // Ordinals 1 and 6 share the requesting icon; ordinals no branch matches set no
            // drawable, leaving the ImageView's current one.
            1, 6 -> {
                statusImg.setImageDrawable(view.resources.getDrawable(R.drawable.fb_instance_requesting))
            }
            2, 7 -> {
                statusImg.setImageDrawable(view.resources.getDrawable(R.drawable.fb_instance_fill))
            }
            3, 10, 11, 13, 14 -> {
                statusImg.setImageDrawable(view.resources.getDrawable(R.drawable.fb_instance_failure))
            }
            4, 9 -> {
                statusImg.setImageDrawable(view.resources.getDrawable(R.drawable.fb_instance_timeout))
            }
            8 -> {
                statusImg.setImageDrawable(view.resources.getDrawable(R.drawable.fb_instance_no_fill))
            }
            else -> {

            }
        }
    }
}
