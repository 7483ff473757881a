/*
 * Shows one tab of claims: the unsurveyed alt claims from ClaimDataHelper or the assigned claims
 * from ClaimFileManager, chosen by the list type in the fragment arguments. newInstance stores the
 * tab index and type, and onCreateView calls loadClaims to read them and fill claims. It then
 * builds ClaimListAdapter over that list, sends search text to the adapter's filter and sets the
 * header from the tab index. listType is inherited from BaseListFragment: init gives it a default,
 * and the arguments override it. The receiver registered in onCreateView is paired with the
 * unregister in onDestroyView. onAttach requires the host activity to implement
 * ClaimEventListener.
 */
package app.claim.list

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import app.claim.listener.ClaimEventListener
import app.claim.model.Claim
import com.minolia.ottobuddy.R
import app.claim.model.ClaimListType
import app.claim.model.ClaimType
import app.claim.data.ClaimDataHelper
import logging.ErrorLogger2
import app.claim.adapter.ClaimListAdapter
import app.peltatro.DataSyncHelper
import app.claims.ClaimFileManager
import `in`.srain.cube.views.ptr.PtrClassicFrameLayout
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

/**
 * Lists claims assigned to the user (or the saved alt claims) and filters them as the search text
 * changes; the pull-to-refresh layout consults this fragment for when a pull may start and what
 * happens when it does.
 */
class AssignClaimListFragment : BaseListFragment(), PtrHandler {
    /**
     * A pull is allowed only when isListAtTop holds.
     */
    override fun checkCanDoRefresh(frame: PtrFrameLayout, content: View, header: View): Boolean {
        return isListAtTop
    }

    /**
     * refreshComplete runs as soon as fetchAssignedClaims returns; this method does not reload the
     * adapter's list itself.
     */
    override fun onRefreshBegin(frame: PtrFrameLayout) {

        DataSyncHelper(activity).fetchAssignedClaims()


        refreshLayout!!.refreshComplete()
    }

    @JvmField
    var listCache: MutableMap<Any, Any> = mutableMapOf()
    private var claims: ArrayList<Claim>? = null
    private var listView: ListView? = null
    var adapter: ClaimListAdapter? = null
        private set
    private var listener: ClaimEventListener? = null
    private var searchField: EditText? = null
    private var tabIndex = 0
    private var refreshLayout: PtrClassicFrameLayout? = null

    /**
     * An empty list counts as at the top; otherwise the first visible row's top edge must be
     * exactly 0, so a row partly scrolled off, with top -12 for example, blocks the pull.
     */
    private val isListAtTop: Boolean
        get() {
            return listView!!.childCount == 0 || listView!!.getChildAt(0).top == 0
        }

    /**
     * Redraws rows from the adapter's current data; the claims are not loaded again.
     */
    private val statusReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            adapter?.notifyDataSetChanged()
        }
    }

    // Custom textWatcher
    private val searchWatcher: TextWatcher = object : TextWatcher {

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        // Each change passes the whole current text to the adapter's filter; any exception,
        // including the one from a null adapter, is logged rather than thrown.
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            try {

                adapter!!.getFilter()?.filter(s)

            } catch (e: Exception) {
                ErrorLogger2.getInstance().logException(e)
            }
        }

        override fun afterTextChanged(s: Editable) {}
    }

    init {
        // Marks this list as showing assigned claims
        listType = ClaimListType.ASSIGNED_CLAIM.name
    }

    /**
     * If the activity does not implement ClaimEventListener, the failed cast is replaced by a
     * plain Exception, so attaching fails.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        try {
            listener = activity as ClaimEventListener
        } catch (e: Exception) {
            throw Exception(
                activity.toString() + " must implement ListItemSelectedListener in Activity"
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // On restore too, loadClaims takes the tab index and list type from the arguments and
        // reloads the claims.
        if (savedInstanceState != null) {
            loadClaims()
        } else {
            Log.e("TAG", "get list ")
            loadClaims()
        }
        val view = inflater.inflate(R.layout.tab_fragment, container, false)

        try {
            searchField = view.findViewById(R.id.searchField)
            searchField!!.addTextChangedListener(searchWatcher)

            // claims!! depends on loadClaims having set claims. If it did not, the throw is caught
            // below and adapter and listView may stay null.
            adapter = ClaimListAdapter(requireActivity(), claims!!)
            // valueOf throws for a list_type that names no ClaimListType; the catch below logs it.
            adapter!!.listType = ClaimListType.valueOf(listType!!)

            listView = view.findViewById<ListView>(R.id.claims_list)
            listView!!.adapter = adapter
            listView!!.isTextFilterEnabled = true
        } catch (e: Exception) {

            Log.e("TAG", "Exception assign claim fragment : ${e.localizedMessage}")
        }

        val claimInfoLayout = view.findViewById<LinearLayout>(R.id.claim_info_title)
        val claimInfo = view.findViewById<TextView>(R.id.claims_for)
        // Index 1 shows "Today" and 2 shows "Yesterday"; index 0 or any other index hides the
        // header.
        when (tabIndex) {
            1 -> {
                claimInfoLayout.visibility = View.VISIBLE
                claimInfo.text = "Today"
            }

            2 -> {
                claimInfoLayout.visibility = View.VISIBLE
                claimInfo.text = "Yesterday"
            }

            else -> {
                claimInfoLayout.visibility = View.GONE
            }
        }

        // setPtrHandler(this) makes checkCanDoRefresh and onRefreshBegin the pull callbacks for
        // this layout.
        refreshLayout = view.findViewById<PtrClassicFrameLayout>(R.id.ptr_layout)
        refreshLayout!!.setPtrHandler(this)
        refreshLayout!!.setLastUpdateTimeRelateObject(this);
        // a status saved in the claim tracker ("Updated") shows on its row
        requireActivity().registerReceiver(statusReceiver, IntentFilter("Updated"))

        return view
    }

    /**
     * Undoes the listener and receiver set up in onCreateView. unregisterReceiver throws if the
     * receiver is not registered, and that exception is logged here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        try {
            if (searchField != null) searchField!!.removeTextChangedListener(searchWatcher)
            requireActivity().unregisterReceiver(statusReceiver)
        } catch (e: Exception) {
            ErrorLogger2.getInstance().logException(e)
        }
    }

    /**
     * super.onDestroy already calls the overriding clearCache, so listCache is cleared twice.
     */
    override fun onDestroy() {
        super.onDestroy()
        clearCache()
    }

    /**
     * Clears listCache only; the base class's cache map is left as it is.
     */
    override fun clearCache() {
        listCache.clear()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Arguments overwrite tabIndex and listType, and listType keeps its current value when
     * "list_type" is missing. Only the ALT_CLAIM name selects ClaimDataHelper; every other type
     * reads the assigned claims. If anything throws, the exception is logged and claims keeps its
     * previous value.
     */
    private fun loadClaims(): ArrayList<*>? {
        try {
            if (arguments != null) {
                tabIndex = requireArguments().getInt("index")
                listType = requireArguments().getString("list_type", listType)
            }
            claims = if (listType == ClaimListType.ALT_CLAIM.name) {
                ClaimDataHelper(context).getUnsurveyedClaims(ClaimType.ALT_CLAIM) as ArrayList<Claim>
            } else {
                ClaimFileManager(context).assignedClaims
            }
            // A null result becomes an empty list, so the adapter gets a non-null list.
            if (claims == null) {
                claims = ArrayList()
            }
        } catch (e: Exception) {
            Log.e("TAG", "Exception: ${e.localizedMessage}")
        }
        return claims
    }

    companion object {
        private val TAG = "AssignClaimListFragment--->>"

        /**
         * The index stored here picks the header shown in onCreateView; the type picks the
         * assigned or the alt claims.
         */
        fun newInstance(num: Int, type: ClaimListType): AssignClaimListFragment {
            val f = AssignClaimListFragment()

            // Supply num input as an argument.
            val args = Bundle()
            args.putInt("index", num)
            args.putString("list_type", type.name)
            f.arguments = args
            Log.e("TAG", "new Instance assign claim List" )
            return f
        }
    }


}
