package app.claim.list

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.claims.ProgressHelper

/**
 * Shared parent of the claim list fragments; subclasses set listType and may override clearCache
 * to empty their own map.
 */
open class BaseListFragment : Fragment() {
    var listType: String? = ""
    @JvmField
    var cache: MutableMap<Any, Any> = mutableMapOf()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val view = inflater.inflate(
            R.layout.pending_claims_tab, container, false
        )

        Log.v("BaseListFragment", "onCreateView")

        return view


    }

    open fun clearCache() {
        cache.clear()
    }

    override fun onDestroyView() {
        // Dismisses any progress dialog tied to the activity before the view goes, so it does not
        // outlive it.
        ProgressHelper.getInstance().hideProgress(activity)
        super.onDestroyView()
    }

    /**
     * Calls clearCache on the subclass's override when one exists.
     */
    override fun onDestroy() {
        super.onDestroy()
        clearCache()
    }
}
