package app.data

import android.content.Context
import app.settings.SettingsStore
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import model.Rule
import storage.RuleRepository

/** Keeps the SDK's rules in its preferences and loads them back into the RuleRepository. */
object RuleLoader {
    private const val KEY = "appprotectt_rules"
    private var context: Context? = null

    fun init(context: Context) {
        // Keeps the application context, so no activity is held past its life.
        this.context = context.applicationContext
        load()
    }

    /** Puts the kept rules back into the repository; returns how many there were. */
    fun load(): Int {
        val ctx = context ?: return 0
        val json = SettingsStore.getInstance(ctx).getString(KEY, "")
        if (json.isNullOrEmpty()) return 0
        val rules: List<Rule> = Gson().fromJson(json, object : TypeToken<List<Rule>>() {}.type)
        // Adds to the map without clearing it; a rule whose ruleid is already there replaces the
        // old one.
        rules.forEach { RuleRepository.getInstance().ruleMap()[it.ruleid] = it }
        return rules.size
    }

    fun save(rules: List<Rule>) {
        // Before init this saves nothing.
        val ctx = context ?: return
        SettingsStore.getInstance(ctx).putString(KEY, Gson().toJson(rules))
    }
}
