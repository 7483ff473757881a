/*
 * Shows a list of claims as rows in an Android list, lets the user search them, and wires up the
 * actions on each row. The constructor stores the given list as both the full list and the shown
 * list, so the two are the same instance until a search publishes a new list. getView builds or
 * reuses a row through ClaimHolder and fills it from the claim, the "demopref" shared preferences,
 * two database helpers and ClaimFileManager. It also attaches the click handlers for opening
 * details, the contact dialog, the part button and deleting temporary claims. ClaimFilter always
 * searches getAllClaims(), and publishResults swaps filteredClaims and refreshes the list.
 */
package app.claim.adapter

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.Filter
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import android.widget.Toast
import app.claim.data.SurveyDatabaseHelper
import app.claim.data.ClaimDatabaseHelper
import app.claim.model.Claim
import app.claim.model.ClaimListType
import app.claim.model.ClaimType
import app.claims.ClaimFileManager
import app.claims2.ClaimDetailOpener
import app.dialog.ClaimTrackerDialog
import logging.ErrorLogger2
import com.minolia.ottobuddy.R
import com.minolia.ottobuddy.view.partmart.ActivityPartMart
import java.util.Locale

class ClaimListAdapter(context: Activity, claims: ArrayList<Claim>) : BaseAdapter() {
    /**
     * The list that getCount, getItem and getView read. It is replaced on every publishResults and
     * becomes null when the results carry no list, which the as? cast turns into null.
     */
    protected var filteredClaims: ArrayList<Claim>?
    private val dbHelper: ClaimDatabaseHelper
    private val surveyDb: SurveyDatabaseHelper
    private val claimHelper: ClaimFileManager
    /**
     * The unfiltered source list, so each new query searches every claim rather than the results
     * of the previous query.
     */
    private var allClaims: ArrayList<Claim>?
    var listType: ClaimListType? = null
    /**
     * Assigned in init, so it is set before any other member can read it.
     */
    lateinit var context: Activity

    init {
        filteredClaims = claims
        allClaims = claims
        this.context = context
        surveyDb = SurveyDatabaseHelper(this.context, "Salvage1")
        claimHelper = ClaimFileManager(context)
        dbHelper = ClaimDatabaseHelper(context)
    }

    /**
     * ClaimFilter reads its search source through this method.
     */
    fun getAllClaims(): ArrayList<Claim>? {
        return allClaims
    }

    /**
     * A null shown list, for example after a search failed inside performFiltering, gives an empty
     * list view rather than a crash.
     */
    override fun getCount(): Int {
        return if (filteredClaims != null) {
            filteredClaims!!.size
        } else {
            0
        }
    }

    /**
     * Throws if filteredClaims is null, but getCount is 0 then, so a list widget never asks for a
     * position.
     */
    override fun getItem(position: Int): Any {
        return filteredClaims!![position]
    }

    /**
     * The id is just the position, so the same claim gets a different id after filtering.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Binds one row. Recycled rows keep whatever visibility their previous claim left, so each row
     * state set here carries over unless a later branch resets it.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var rowView: View
        val claim = filteredClaims!![position]
        var holder: ClaimHolder
        val inflater = context.layoutInflater
        // A new row is inflated and its holder is stored in the tag; a reused row gets its holder
        // back from the tag, so findViewById runs only once per inflated row.
        if (convertView == null) {
            rowView = inflater.inflate(R.layout.claim_list_row, null, true)
            holder = ClaimHolder(rowView)
            rowView.tag = holder
        } else {
            rowView = convertView
            holder = rowView.tag as ClaimHolder
        }
        // ALT_CLAIM rows show altClaimNo and every other type shows claimNo; === on enum constants
        // is the same as ==.
        if (claim.claimType === ClaimType.ALT_CLAIM) {
            holder.claimText.text = claim.altClaimNo
        } else {
            holder.claimText.text = claim.claimNo
        }
        val optionalFlag = claim.optionalFlag
        // Only the exact lowercase "y" shows the optional row; "Y", an empty string or null hide
        // it.
        if (optionalFlag != null && optionalFlag.isNotEmpty()) {
            if (optionalFlag == "y") {
                holder.optionalRow.visibility = View.VISIBLE
            } else {
                holder.optionalRow.visibility = View.GONE
            }
        } else {
            holder.optionalRow.visibility = View.GONE
        }
        val pref = context.getSharedPreferences("demopref", Context.MODE_PRIVATE)
        val is_Tracking_Enable = pref.getBoolean("isTrakingEnabled", false)
        val user_type = pref.getString("IEUserType", "")

        // and evaluates both sides; the tracking and status rows appear only for a GARAGE user
        // type (any letter case) with the isTrakingEnabled flag set to true.
        if (user_type.equals("GARAGE", ignoreCase = true) and is_Tracking_Enable) {
            holder.trackingRow.visibility = View.VISIBLE
            holder.statusRow.visibility = View.VISIBLE
            val latestStatus = dbHelper.getLatestClaimStatus(claim.claimNo)
            // When a status name exists it goes on the first line and its update time on the
            // second, split by the " \n" separator.
            if (latestStatus.name != null) {
                holder.statusDetailText.text =
                    latestStatus.name + " \n" + latestStatus.statusUpdatedOn
            } else {
                holder.statusDetailText.text = "No Status"
            }
        }

        // The nullable equals extension returns false for a null user type, so a missing
        // IEUserType counts as not GARAGE here.
        if (!user_type.equals("GARAGE", ignoreCase = true)) {
            holder.externalRow.visibility = View.VISIBLE
            holder.internalRow.visibility = View.VISIBLE
        }
        val assignTo = claim.claimOwner
        // The assigned row shows only for ASSIGNED_CLAIM with a non-empty owner; every other case
        // hides it.
        if (claim.claimType === ClaimType.ASSIGNED_CLAIM && assignTo != null) {
            if (assignTo.isNotEmpty()) {
                holder.assignedRow.visibility = View.VISIBLE
                holder.assignedText.text = claim.claimOwner
            } else {
                holder.assignedRow.visibility = View.GONE
            }
        } else {
            holder.assignedRow.visibility = View.GONE
        }
        try {
            val str_ppn = pref.getString("IS_PPN", "")
            Log.e("TAG", "str_ppn:$str_ppn")
            // "true" shows the part button and its text, any other non-empty value hides both, and
            // an empty value leaves them as the recycled row had them.
            if (str_ppn!!.isNotEmpty()) {
                if (str_ppn == "true") {
                    holder.partMartButton.visibility = View.VISIBLE
                    holder.ppnText.visibility = View.VISIBLE
                } else {
                    holder.partMartButton.visibility = View.GONE
                    holder.ppnText.visibility = View.GONE
                }
            }
            // The handler reads filteredClaims again at click time, using the position captured
            // when the row was bound.
            holder.partMartButton.setOnClickListener {
                try {
                    val intent = Intent(context, ActivityPartMart::class.java)
                    intent.putExtra("claimId", filteredClaims!![position].claimNo)
                    context.startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            Log.e("TAG", "Exception ppnbutton: " + e.message)
        }
        holder.titleText.text = claim.vehicleRegNo
        holder.subtitleText.text = claim.insuredName
        holder.dateText.text = claim.intimationDate
        // This placeholder is overwritten below when a garage name is found.
        holder.statusText.text = "Other"


        holder.tableLayout.setOnClickListener {
            Log.e("TAG", "click on table layout")

            // A claim without a claim number (an alt claim) opens by its altClaimNo; the null
            // check comes first, as toString() on the Java getter's null would throw.
            val claim_no = if (claim.claimNo != null && claim.claimNo.toString() != "") claim.claimNo else claim.altClaimNo
            // listType is passed as it stands, so it is null unless the owner of the adapter set
            // it.
            ClaimDetailOpener(claim_no, claimHelper, context, listType).openClaimDetail()
        }

        // Builds the claim for the contact dialog from ClaimFileManager, adds the garage name and
        // id from the salvage record and the mobile number from the UCD record, then opens the
        // dialog only if a contact number exists.
        holder.contactButton.setOnClickListener {
            try {
                val claimObj = claimHelper.getClaim(filteredClaims!![position].claimNo)
                val salvage = surveyDb.getSalvageFirstValues(filteredClaims!![position].claimNo)
                val garageName = salvage.gdName

                if (garageName != null && garageName.isNotEmpty()) {
                    holder.statusText.text = garageName
                    // The garage name goes both onto the row's status text and onto the claim
                    // object passed to the dialog.
                    claimObj.setGarageName(garageName)
                }
                val garageId = salvage.garageId
                // A null garage id is stored as an empty string, so the dialog never receives a
                // null id.
                if (garageId != null) {
                    claimObj.setGarageId(garageId)
                } else {
                    claimObj.setGarageId("")
                }
                val ucdDetail = surveyDb.getUcdDetail(filteredClaims!![position].claimNo)
                if (ucdDetail != null) {
                    val mobileNo = ucdDetail.mobileNo
                    // The mobile number replaces the stored contact number only when it is
                    // non-empty; otherwise the number already on the claim is kept.
                    if (mobileNo != null && mobileNo.isNotEmpty()) {
                        claimObj.setInsuredContactNumber(mobileNo)
                    }
                }
                if (claimObj.getInsuredContactNumber() != null && claimObj.getInsuredContactNumber()!!.isNotEmpty()) {
                    // The window is null-checked before the white background is set; any exception
                    // in this handler is only printed.
                    val dialog: Dialog = ClaimTrackerDialog(context, claimObj)
                    if (dialog.window != null) {
                        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.WHITE))
                    }
                    dialog.show()
                } else {
                    Toast.makeText(
                        context,
                        "Please update the contact number. By inserting mobile number in survey detail screen",
                        Toast.LENGTH_LONG
                    ).show()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        try {
            // Runs on every bind. A non-empty garage name shows it and the action row; without
            // one, only INTERNAL users get the action row hidden, and other user types keep the
            // row's previous state.
            val salvage = surveyDb.getSalvageFirstValues(filteredClaims!![position].claimNo)
            var garageName: String? = null
            if (salvage != null) garageName = salvage.gdName
            if (garageName != null && garageName.isNotEmpty()) {
                holder.statusText.text = garageName
                holder.actionRow.visibility = View.VISIBLE
            } else if (user_type.equals("INTERNAL", ignoreCase = true)) {
                holder.actionRow.visibility = View.GONE
            }
        } catch (e: Exception) {
            ErrorLogger2.getInstance().logException(e)
        }
        // a recycled row may still show the delete button of the temp claim it held before
        holder.actionButton.visibility = View.GONE
        try {
            val claim_no = filteredClaims!![position].claimNo
            // A null claimNo makes !! throw; the catch logs it, and the delete button stays
            // hidden.
            val claimObj = claimHelper.getClaimByKey(claim_no!!)
            if (claimObj != null) {
                if (claimObj.claimType == ClaimType.IL_CLAIM_TEMP) {
                    holder.actionButton.visibility = View.VISIBLE
                    holder.actionButton.setOnClickListener {
                        val temp_claim_no = claimObj.claimNo
                        // The claim is removed from the store first, then from the lists.
                        claimHelper.removeClaim(temp_claim_no)
                        var removedClaim: Claim? = null
                        // The size check stops removeAt from throwing when the list has shrunk
                        // since the row was bound.
                        if (filteredClaims != null && filteredClaims!!.size > position) {
                            removedClaim = filteredClaims!!.removeAt(position)
                        }
                        // Both lists can be the same instance; remove the claim only once
                        if (allClaims != null && allClaims !== filteredClaims && removedClaim != null) {
                            allClaims!!.remove(removedClaim)
                        }
                        // Rebinds every visible row, so positions after the removed one shift down
                        // by one.
                        notifyDataSetChanged()
                    }
                }
            }
        } catch (e: Exception) {
            ErrorLogger2.getInstance().logException(e)
        }
        return rowView
    }

    /**
     * Each call returns a new filter instance.
     */
    fun getFilter(): Filter {
        return ClaimFilter()
    }

    inner class ClaimFilter : Filter() {
        /**
         * Matches a claim when the query is a case-insensitive substring of its number,
         * registration, registration without hyphens, insured name or intimation date.
         */
        override fun performFiltering(constraint: CharSequence): FilterResults {
            val filterResults = FilterResults()
            try {

                // Lowercased with the default locale, like every field it is compared with. An
                // empty query is contained in any string, so it matches all claims.
                val query = constraint.toString().lowercase(Locale.getDefault())
                val tempList = ArrayList<Claim>()
                val allClaims = getAllClaims()
                for (i in allClaims!!.indices) {
                    val claim = allClaims[i]
                    if (claim.claimType === ClaimType.ALT_CLAIM) {
                        // A missing title, altClaimNo, subtitle or date is searched as empty text.
                        val regNo = claim.vehicleRegNo.orEmpty().lowercase(Locale.getDefault())
                        // Example: "MH-12-AB" becomes "mh12ab", so the query "mh12" matches. The
                        // query itself keeps its hyphens, so "mh-12" matches only the hyphenated
                        // form.
                        val regNoWithoutHyphens = regNo.split("-".toRegex()).joinToString("")
                        if (claim.altClaimNo.orEmpty().lowercase(Locale.getDefault())
                                .contains(query) || regNo.contains(query) || regNoWithoutHyphens.contains(
                                query
                            ) || claim.insuredName.orEmpty().lowercase(Locale.getDefault())
                                .contains(query) || claim.intimationDate.orEmpty().lowercase(Locale.getDefault())
                                .contains(query)
                        ) {
                            tempList.add(claim)
                        }

                    } else {
                        val regNo = claim.vehicleRegNo.orEmpty().lowercase(Locale.getDefault())
                        val regNoWithoutHyphens = regNo.split("-".toRegex()).joinToString("")
                        val claimNo = claim.claimNo
                        // && binds tighter than ||, so a null claimNo skips only that test, and
                        // the other fields are still searched.
                        if (claimNo != null && claimNo.lowercase(Locale.getDefault())
                                .contains(query) || regNo.contains(query) || regNoWithoutHyphens.contains(
                                query
                            ) || claim.insuredName?.lowercase(Locale.getDefault())
                                ?.contains(query) == true || claim.intimationDate?.lowercase(Locale.getDefault())
                                ?.contains(query) == true
                        ) {
                            // Writes claim.position into the companion field, so the last matching
                            // non-alt claim wins, and the value is shared by every adapter
                            // instance.
                            selectPosition(claim.position)
                            tempList.add(claim)
                        }
                    }
                }
                // If an exception happens before these lines, values stays null and count stays 0,
                // and publishResults then empties the list.
                filterResults.count = tempList.size
                filterResults.values = tempList
            } catch (e: Exception) {
                Log.e("ER", "SEARCH==>Error$e")
            }
            return filterResults
        }

        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            try {
                // Only the shown list is replaced; allClaims keeps every claim for the next query.
                filteredClaims = results.values as? ArrayList<Claim>
                notifyDataSetChanged()
            } catch (e: Exception) {
                Log.e("ER", "SEARCH==>Error$e")
            }
        }

    }

    /**
     * Looks up every view of one row once. A null view or a missing id fails the cast and throws
     * while the row is being created.
     */
    inner class ClaimHolder(view: View?) {
        val claimText: TextView
        val contactButton: Button
        val partMartButton: Button
        val ppnText: TextView
        val secondaryButton: Button
        val tertiaryButton: Button
        val extraText: TextView
        val titleText: TextView
        val statusText: TextView
        val subtitleText: TextView
        val dateText: TextView
        val tableLayout: TableLayout
        val assignedText: TextView
        val assignedRow: TableRow
        val trackingRow: TableRow
        val externalRow: TableRow
        val internalRow: TableRow
        val statusRow: TableRow
        val actionRow: TableRow
        val actionButton: Button
        val statusDetailText: TextView
        val optionalRow: TableRow

        init {
            claimText = view?.findViewById<View>(R.id.ClNo) as TextView
            contactButton = view?.findViewById<View>(R.id.contact_button) as Button
            secondaryButton = view?.findViewById<View>(R.id.right_secondary_button) as Button
            tertiaryButton = view?.findViewById<View>(R.id.right_tertiary_button) as Button
            partMartButton = view?.findViewById<View>(R.id.right_ppn) as Button
            ppnText = view?.findViewById<View>(R.id.ppn_text) as TextView
            extraText = view?.findViewById<View>(R.id.extra_text) as TextView
            titleText = view?.findViewById<View>(R.id.mainText) as TextView
            statusText = view?.findViewById<View>(R.id.status_text) as TextView
            subtitleText = view?.findViewById<View>(R.id.subText) as TextView
            dateText = view?.findViewById<View>(R.id.dateText) as TextView
            tableLayout = view?.findViewById<View>(R.id.table_layout) as TableLayout
            assignedText = view?.findViewById<View>(R.id.assigned_text) as TextView
            assignedRow = view?.findViewById<View>(R.id.assigned_row) as TableRow
            trackingRow = view?.findViewById<View>(R.id.tracking_row) as TableRow
            externalRow = view?.findViewById<View>(R.id.external_row) as TableRow
            internalRow = view?.findViewById<View>(R.id.internal_row) as TableRow
            statusRow = view?.findViewById<View>(R.id.status_row) as TableRow
            actionRow = view?.findViewById<View>(R.id.action_row) as TableRow
            actionButton = view?.findViewById<View>(R.id.left_action_button) as Button
            statusDetailText = view?.findViewById<View>(R.id.status_detail_text) as TextView
            optionalRow = view?.findViewById<View>(R.id.optional_row) as TableRow
        }
    }

    /**
     * Holds state shared by all instances of the adapter class, not by one list.
     */
    companion object {
        /**
         * Written only through selectPosition by ClaimFilter.
         */
        private var selectedPosition = 0

        fun selectPosition(position: Int) {
            selectedPosition = position
        }
    }
}
