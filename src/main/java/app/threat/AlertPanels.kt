package app.threat

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.JsonParser
import com.minolia.ottobuddy.R
import java.util.concurrent.CopyOnWriteArrayList
import model.ThreatInfo

/**
 * The views of the SDK's alert layout (R.layout.sdk_alert_screen), as the alert screen and the
 * alert dialog both show it: the threat's title and message, six app lists and the close button.
 */
class AlertPanels(view: View) {
    val title: TextView = view.findViewById(R.id.sdk_alert_title)
    val message: TextView = view.findViewById(R.id.sdk_alert_message)
    val blacklistView: View = view.findViewById(R.id.sdk_alert_lists)
    val scoreCardView: View = view.findViewById(R.id.sdk_alert_score)
    val button: Button = view.findViewById(R.id.c_blk_btn)
    val first = AppListPanel(view.findViewById(R.id.sdk_list_first))
    val second = AppListPanel(view.findViewById(R.id.sdk_list_second))
    val broadcastSms = AppListPanel(view.findViewById(R.id.sdk_list_broadcast_sms))
    val callPhone = AppListPanel(view.findViewById(R.id.sdk_list_call_phone))
    val smsForward = AppListPanel(view.findViewById(R.id.sdk_list_sms_forward))
    val sendNoConfirmation = AppListPanel(view.findViewById(R.id.sdk_list_send_no_confirmation))

    /** Shows the threat; the apps it names (a JSON object's keys or a JSON array) go in the first list. */
    fun show(info: ThreatInfo) {
        title.text = info.vulnerabilityTitle
        // Message and recommendation are joined by a blank line. A null one is left out, so no
        // stray blank line appears.
        message.text = listOfNotNull(info.vulnerabilityMessage, info.recommendation).joinToString("\n\n")
        val apps = appsOf(info.blockListApp)
        // An empty or unreadable list leaves what the first list already shows.
        if (apps.isNotEmpty()) {
            // Replaced rather than added to, so showing twice does not duplicate apps.
            first.items().clear()
            first.items().addAll(apps)
            first.refresh()
        }
    }

    private fun appsOf(json: String?): List<String> = try {
        // A null or malformed string throws here and gives an empty list.
        val element = JsonParser.parseString(json)
        when {
            element.isJsonObject -> element.asJsonObject.keySet().toList()
            // A nested object or array among the items throws, which empties the whole list.
            element.isJsonArray -> element.asJsonArray.map { it.asString }
            else -> emptyList()
        }
    } catch (e: Exception) {
        emptyList()
    }
}

/** One app list of the alert: a header and one line per package; hidden while empty. */
class AppListPanel(private val container: LinearLayout) {
    private val items: MutableList<String> = CopyOnWriteArrayList()

    fun items(): MutableList<String> = items

    /** Shows the list as it now is; call on the UI thread. */
    fun refresh() {
        // Child 0 is the header and stays. The rest are the previous lines.
        container.removeViews(1, container.childCount - 1)
        for (item in items) {
            val line = TextView(container.context)
            line.text = item
            container.addView(line)
        }
        // When empty, the old lines are still removed before the list is hidden.
        container.visibility = if (items.isEmpty()) View.GONE else View.VISIBLE
    }
}
