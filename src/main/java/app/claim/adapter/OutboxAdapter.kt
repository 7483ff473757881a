/*
 * Keeps two lists: all, the claims last given, and shown, the rows on screen. The count, items and
 * views read shown, the filter searches all off the main thread, and publishResults swaps shown
 * and redraws.
 */
package app.claim.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView

import app.claim.model.Claim
import app.claim.model.ClaimType
import com.minolia.ottobuddy.R

/**
 * The outbox list: each claim waiting to upload with its upload status. The filter keeps the
 * claims whose number contains the search text.
 */
class OutboxAdapter(context: Context?, claims: ArrayList<Claim>?) : BaseAdapter(), Filterable {

    /**
     * A null list becomes empty, so neither list is ever null.
     */
    private var all: List<Claim> = claims ?: ArrayList()
    private var shown: List<Claim> = all

    /**
     * Resets shown to every claim, dropping any filter, and does not redraw; rows change only
     * after notifyDataSetChanged.
     */
    fun setItems(claims: ArrayList<Claim>?) {
        all = claims ?: ArrayList()
        shown = all
    }

    override fun getCount(): Int = shown.size

    override fun getItem(position: Int): Any = shown[position]

    /**
     * Ids are positions in shown, so a claim's id changes whenever the filter changes.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val row = convertView ?: LayoutInflater.from(parent.context).inflate(R.layout.outbox_list_item, parent, false)
        val claim = shown[position]
        row.findViewById<TextView>(R.id.outbox_claim_number).text = number(claim)
        row.findViewById<TextView>(R.id.outbox_upload_status).text = claim.uploadStatus
        return row
    }

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(text: CharSequence?): FilterResults {
            val query = text?.toString()?.trim().orEmpty()
            // Blank text keeps every claim; otherwise the match is a case-insensitive substring,
            // so "ab12" keeps AB1234, while a claim with no number is dropped.
            val found = all.filter { query.isEmpty() || number(it)?.contains(query, ignoreCase = true) == true }
            return FilterResults().apply { values = found; count = found.size }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(text: CharSequence?, results: FilterResults) {
            shown = results.values as List<Claim>
            notifyDataSetChanged()
        }
    }

    // Alternate claims are known by their alternate number, as OutboxFragment shows them
    private fun number(claim: Claim): String? =
        if (claim.claimType == ClaimType.ALT_CLAIM) claim.altClaimNo else claim.claimNo
}
