/*
 * Shows the outbox list of claims, with a search box that filters it, a details panel for one
 * claim and a live upload-speed label. When the view is created, the list comes from saved state
 * or from the "claim_list" argument; a reload broadcast later replaces it with the claims
 * ClaimFileManager reads. Upload-status broadcasts carry a Claim extra that updateClaimStatus
 * merges into the list and that showClaim then displays. A TrafficSpeedMeasurer started in
 * onCreateView feeds the speed label through speedListener, which is attached in onResume and
 * detached in onPause. onDestroyView stops the measurer and unregisters the receivers.
 */
package app.investigate

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.EditText
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import app.broadcast.BroadcastHelper
import app.claim.adapter.OutboxAdapter
import app.claim.list.BaseListFragment
import app.claim.listener.ClaimEventListener
import app.claim.listener.SpeedListener
import app.claim.model.Claim
import app.claim.model.ClaimListType
import app.claim.model.UploadState
import app.claim.model.ClaimType
import app.claims.ClaimFileManager
import app.peltatro.TrafficSpeedMeasurer
import app.peltatro.SpeedFormatter
import logging.ErrorLogger2
import com.minolia.ottobuddy.R
import com.minolia.ottobuddy.util.ClaimApplication

class OutboxFragment : BaseListFragment() {

    /**
     * Emptied by clearCache, which onDestroy calls after the fragment is destroyed.
     */
    val listCache = LinkedHashMap<Any, Any>()
    private val logTag = "OutBoxListFragment--->>"

    private var searchBox: EditText? = null

    private var listView: ListView? = null

    private var adapter: OutboxAdapter? = null
    private var claimNumberView: TextView? = null
    private var uploadStatusView: TextView? = null
    private var detailsLayout: RelativeLayout? = null

    private var activity: Activity? = null

    private var listener: ClaimEventListener? = null

    init {

        // onClaimUploaded only merges status updates while listType holds this value.
        listType = ClaimListType.OUTBOX.name
    }

    /**
     * Backing list handed to the adapter. It stays null until onCreateView fills it from saved
     * state or arguments, and loadOutbox, setClaims and setClaimList each replace it as a whole.
     */
    private var claims: ArrayList<Claim>? = null

    private var statusReceiver: StatusReceiver? = null
    private var reloadReceiver: ReloadReceiver? = null
    private var statusFilter: IntentFilter? = null
    private var reloadFilter: IntentFilter? = null
    private var manager: TrafficSpeedMeasurer? = null
    private var speedView: TextView? = null

    /**
     * Reads the argument list only on the first call. A missing bundle or a value of the wrong
     * type is printed and ends up as an empty list, so callers never get null.
     */
    private fun getClaimList(): ArrayList<Claim> {
        if (claims == null) {
            try {
                val args = arguments
                claims = args!!.getSerializable("claim_list") as ArrayList<Claim>?
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        if (claims == null) {
            claims = ArrayList()
        }

        return claims!!
    }

    override fun onDestroyView() {
        try {
            // Everything set up in onCreateView is torn down here. Since all of it sits in one
            // try, the first failure skips the rest, e.g. a null manager means the receivers
            // registered with the activity are never unregistered.
            statusReceiver?.let { LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(it) }
            reloadReceiver?.let { LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(it) }
            manager!!.stop()
            searchBox!!.removeTextChangedListener(searchWatcher)
            activity?.unregisterReceiver(statusReceiver)
            activity?.unregisterReceiver(reloadReceiver)
        } catch (ex: Exception) {
            ErrorLogger2.getInstance().logException(ex)
        }

        super.onDestroyView()
    }

    /**
     * Detaching here, and attaching again in onResume, means speed updates reach the label only
     * while the fragment is resumed. A null manager throws here, and the throw is only printed.
     */
    override fun onPause() {
        try {
            manager!!.removeSpeedListener(speedListener)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        super.onPause()
    }

    override fun onResume() {
        try {
            manager!!.addSpeedListener(speedListener)
            // If the application holds a selected claim, it is shown again in the details panel on
            // every resume.
            val helper = ClaimApplication.selectedClaim
            if (helper != null) {
                showClaim(helper)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        super.onResume()
    }

    override fun clearCache() {
        listCache.clear()
    }

    /**
     * A null claim hides the details panel. Otherwise the panel shows the claim's number and
     * upload status, and any failure while filling it is logged.
     */
    fun showClaim(claim: Claim?) {
        try {
            if (claim != null) {

                detailsLayout!!.visibility = View.VISIBLE
                val shownNumber: String
                // ALT_CLAIM claims display their altClaimNo. Every other type displays
                // claimNumber.
                if (claim.claimType == ClaimType.ALT_CLAIM) {
                    shownNumber = claim.altClaimNo
                } else {
                    shownNumber = claim.claimNo
                }
                claimNumberView!!.text = shownNumber
                uploadStatusView!!.setText(claim.uploadStatus)
            } else {
                detailsLayout!!.visibility = View.GONE

            }
        } catch (e: Exception) {
            ErrorLogger2.getInstance().logException(e)
        }

    }

    fun loadOutbox() {
        try {
            val cm = ClaimFileManager(getActivity())
            // Rebuilds the adapter from the outbox on disk; the claims field takes the new list, and
            // any active search filter is not carried over.
            val claims1: ArrayList<Claim> = cm.allClaims
            this.claims = claims1
            adapter = OutboxAdapter(getActivity(), claims1)

            listView!!.adapter = adapter

        } catch (e: Exception) {
            ErrorLogger2.getInstance().logException(e)


        }

    }

    fun getAdapter(): OutboxAdapter? {
        return adapter
    }

    fun getIntentFilter(): IntentFilter? {
        return statusFilter
    }

    /**
     * Unlike setClaimList, this also hands the new list to the adapter and refreshes the rows.
     */
    fun setClaims(claims: ArrayList<Claim>) {
        this.claims = claims
        adapter!!.setItems(this.claims)
        adapter!!.notifyDataSetChanged()

    }

    fun setClaimList(claimList: ArrayList<Claim>) {
        // Only the field changes. The adapter keeps showing its old items until something calls
        // setItems on it.
        this.claims = claimList
    }

    /**
     * onCreateView stores the upload-status filter here and reads it back through getIntentFilter
     * before registering StatusReceiver.
     */
    fun setIntentFilter(filter: IntentFilter) {
        this.statusFilter = filter
    }


    /**
     * Applies one uploaded claim's status to every matching row, then pushes the list to the
     * adapter. For example, for claim "A1", a status containing "images uploaded" is copied onto
     * the row, a status of exactly COMPLETE removes the row, and any other status is copied as
     * well. A null claim or a null list throws, and the caller catches it.
     */
    fun updateClaimStatus(uploadedClaim: Claim?) {
        System.out.println("MOTO NUmber===>" + uploadedClaim!!.claimNo)
        // walk backwards so removing an entry does not shift the ones still to visit
        for (i in claims!!.indices.reversed()) {
            val claim = claims!![i]
            var claimNumber = claim.claimNo
            var uploadedClaimNumber = uploadedClaim.claimNo
            // If the uploaded claim has no claim number, its altClaimNo is matched against
            // each row's claimNumber instead.
            if (TextUtils.isEmpty(uploadedClaim.claimNo)) {

                claimNumber = claim.claimNo
                uploadedClaimNumber = uploadedClaim.altClaimNo

            }

            if (claimNumber == uploadedClaimNumber) {
                Log.e("TAGG", "The Ruing  Claim Number==>" + uploadedClaim.claimNo + "\t ====== \t" + uploadedClaim.uploadStatus)
                // Checked before COMPLETE, and as a substring match, so any status mentioning
                // uploaded images keeps the row in the list.
                if (uploadedClaim.uploadStatus.contains("images uploaded")) {
                    claim.uploadStatus = uploadedClaim.uploadStatus
                    claims!![i].uploadStatus = uploadedClaim.uploadStatus
                } else
                    if (uploadedClaim.uploadStatus == UploadState.COMPLETE.name) {
                        // For example, [X, A1, Y] with A1 COMPLETE becomes [X, Y]. The backward
                        // loop then moves on to X without skipping it.
                        claims!!.removeAt(i)
                    } else {
                        claim.uploadStatus = uploadedClaim.uploadStatus
                        claims!![i].uploadStatus = uploadedClaim.uploadStatus
                    }
            }
        }
        adapter!!.setItems(claims)
        adapter!!.notifyDataSetChanged()

    }


    /**
     * Both branches call updateClaimStatus, so the status never changes the outcome; only listType
     * gates the merge. Exceptions from a null claim or list are logged at debug level and
     * swallowed.
     */
    fun onClaimUploaded(uploadedClaim: Claim?) {
        try {
            if (listType == ClaimListType.OUTBOX.name) {
                if (uploadedClaim!!.uploadStatus == UploadState.COMPLETE.name) {
                    updateClaimStatus(uploadedClaim)
                } else
                    updateClaimStatus(uploadedClaim)
            }
        } catch (ex: Exception) {
            Log.d("Error=", "" + ex.message)
        }

    }

    /**
     * The host activity must implement ClaimEventListener. Otherwise the cast failure is rethrown
     * as a ClassCastException naming the activity. The stored activity is later used for receivers
     * and UI-thread posts.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        this.activity = activity
        try {
            listener = activity as ClaimEventListener
        } catch (e: ClassCastException) {
            throw ClassCastException(
                    activity.toString() + " must implement ListItemSelectedListener in Activity")
        }

    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // The list has to be settled before the adapter below is built from it. A saved-state list
        // under "claim_list" takes priority over the arguments.
        if (savedInstanceState != null) {
            claims = savedInstanceState.get("claim_list") as ArrayList<Claim>?
        } else {
            getClaimList()
        }

        val layout = inflater.inflate(R.layout.fragment_list_outbox, container, false)
        searchBox = layout.findViewById<EditText>(R.id.txt_search)
        detailsLayout = layout.findViewById<RelativeLayout>(R.id.layout_details)
        detailsLayout?.visibility = View.GONE
        claimNumberView = layout.findViewById<TextView>(R.id.txt_claim_number)
        uploadStatusView = layout.findViewById<TextView>(R.id.txt_claim_status)
        // Each keystroke runs the adapter's filter. The same watcher object is removed in
        // onDestroyView.
        searchBox?.addTextChangedListener(searchWatcher)

        adapter = OutboxAdapter(getActivity(), claims)
        listView = layout.findViewById<ListView>(R.id.listview_outbox)
        listView?.adapter = adapter
        listView?.choiceMode = AbsListView.CHOICE_MODE_MULTIPLE


        // Tapping a row passes its Claim to the host listener. A null item or a failed cast is
        // logged, not rethrown.
        listView?.setOnItemClickListener { parent, view, position, id ->
            try {
                val listItem = listView?.getItemAtPosition(position)
                if (listItem == null) {
                    throw NullPointerException("null cannot be cast to non-null type com.minolia.ottobuddy.domain.ClaimList")
                }
                listener!!.onClaimUploadStatusChanged(listItem as Claim)

            } catch (e: Exception) {

                ErrorLogger2.getInstance().logException(e)
            }
        }

        listView?.isTextFilterEnabled = true
        speedView = layout.findViewById<TextView>(R.id.txt_speed_view)
        try {
            // If construction or start fails, manager stays null. onPause, onResume and
            // onDestroyView then throw on it, and each catches and reports the failure.
            manager = TrafficSpeedMeasurer(TrafficSpeedMeasurer.TrafficType.ALL)
            manager!!.start()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }


        try {
            // Registered with RECEIVER_NOT_EXPORTED, so other apps cannot deliver to it. Status
            // updates go to the fragment's context, while reloads go to the activity.
            setIntentFilter(IntentFilter("com.icici.surveyapp.action.UPLOAD_STATUS_UPDATE"))
            getIntentFilter()!!.addCategory(Intent.CATEGORY_DEFAULT)
            statusReceiver = StatusReceiver()
            val context = getContext()
            context?.let { ContextCompat.registerReceiver(it, statusReceiver, getIntentFilter()!!, ContextCompat.RECEIVER_NOT_EXPORTED) }


            reloadFilter = IntentFilter("com.icici.surveyapp.action.UPLOAD_CASE_COMPLETE")
            reloadFilter!!.addCategory(Intent.CATEGORY_DEFAULT)
            reloadReceiver = ReloadReceiver()
            activity?.let { ContextCompat.registerReceiver(it, reloadReceiver, reloadFilter!!, ContextCompat.RECEIVER_NOT_EXPORTED) }



            val hostActivity = getActivity()
            if (hostActivity != null) {

                // Each receiver is also registered with BroadcastHelper, under its own action.
                BroadcastHelper.getInstance(hostActivity).register(statusReceiver!!, IntentFilter("com.icici.surveyapp.action.UPLOAD_STATUS_UPDATE"))
                BroadcastHelper.getInstance(hostActivity).register(reloadReceiver!!, IntentFilter("com.icici.surveyapp.action.UPLOAD_CASE_COMPLETE"))
                Log.e("TAG", "calling getActivity")
            }
        } catch (e: Exception) {
            ErrorLogger2.getInstance().logException(e)

        }


        return layout
    }

    /**
     * The cache is cleared only after the fragment itself is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        clearCache()
    }

    /**
     * Must run on the UI thread because it writes to a view. postSpeedUpdate ensures that, and the
     * raw speed is formatted before it is shown.
     */
    private fun showUpSpeed(speedInBytePerSeconds: Double, fragment: OutboxFragment) {
        val s = SpeedFormatter.format(speedInBytePerSeconds, false)
        fragment.speedView!!.text = "Up Speed:$s"
    }

    private val searchWatcher = object : TextWatcher {

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            adapter!!.filter.filter(s)
        }

        override fun afterTextChanged(s: Editable) {
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }
    }

    /**
     * The total value from the measurer is ignored; only the speed reaches the label.
     */
    private val speedListener = SpeedListener { speed, total -> postSpeedUpdate(this, speed, total) }


    private fun postSpeedUpdate(fragment: OutboxFragment, speed: Double, total: Double) {

        // Uses the activity stored in onAttach. When that is null, the update is dropped.
        fragment.activity?.runOnUiThread(Runnable { showUpSpeed(speed, fragment) })
    }


    /**
     * Rebuilds the whole list from disk when an upload-complete broadcast arrives, replacing any
     * filtered or merged state.
     */
    private inner class ReloadReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                Log.d("", "onReceive broadcast")
                loadOutbox()
            } catch (e: Exception) {
                Log.d("", "")
            }

        }
    }

    companion object {

        @JvmStatic
        fun newInstance(claimList: ArrayList<Claim>?): OutboxFragment {
            val fragment = OutboxFragment()

            val args = Bundle()
            args.putSerializable("claim_list", claimList)
            // The arguments bundle is read back later by getClaimList
            // under the same "claim_list" key.
            fragment.arguments = args

            return fragment
        }
    }

    /**
     * On each status broadcast, reads the "Claim" extra, merges it into the list, then shows it in
     * the details panel, in that order.
     */
    inner class StatusReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {

                val extras = intent.extras
                val uploadedClaim = extras!!.get("Claim") as Claim?
                onClaimUploaded(uploadedClaim)


                // A null claim passes through onClaimUploaded without effect but throws here. The
                // catch then prints it, so showClaim never receives null from this path.
                Log.e("TAG", "Document claim No===>" + uploadedClaim!!.claimNo + "\tt The Staus==>" + uploadedClaim.uploadStatus)
                showClaim(uploadedClaim)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }
}
