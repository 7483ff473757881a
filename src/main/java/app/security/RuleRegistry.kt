package app.security

import android.content.Context
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import model.Rule
import storage.RuleRepository

/**
 * The state of one rule scan: its stage (NOT_YET_START, START, DONE), the rules of callback
 * groups 1 and 2, and the adaptive and force-accept settings of the rules.
 */
object RuleRegistry {
    /** Whether the SDK's login with its server holds; the native library can end it (HTE). */
    @Volatile
    var isLoginOk: Boolean = false

    @Volatile
    private var stage = "NOT_YET_START"
    /**
     * Holds the application context only, so no activity is kept past its life.
     */
    private var context: Context? = null
    private val flagOne: MutableList<Rule> = CopyOnWriteArrayList()
    private val flagTwo: MutableList<Rule> = CopyOnWriteArrayList()
    private val adaptive: MutableMap<Int, String> = ConcurrentHashMap()
    /**
     * Synchronized rather than concurrent because values may be null, which ConcurrentHashMap
     * rejects.
     */
    private val forceAccept: MutableMap<Int, String?> = Collections.synchronizedMap(HashMap())

    @Volatile
    private var rule1029Enabled = false

    fun attachContext(context: Context) {
        this.context = context.applicationContext
    }

    fun addRule(rule: Rule) {
        // Goes to the repository's shared map, not to this scan's groups, so reset leaves it in
        // place.
        RuleRepository.getInstance().ruleMap()[rule.ruleid] = rule
    }

    fun scanStage() = stage

    fun setScanStage(stage: String) {
        this.stage = stage
    }

    fun flagOneRules() = flagOne
    fun flagTwoRules() = flagTwo
    fun adaptiveConfigs() = adaptive
    fun forceAcceptRules() = forceAccept

    fun setRule1029Enabled(enabled: Boolean) {
        rule1029Enabled = enabled
    }

    /** A new scan: back to NOT_YET_START with empty groups. */
    fun reset() {
        // isLoginOk and the context are kept across scans.
        stage = "NOT_YET_START"
        flagOne.clear()
        flagTwo.clear()
        adaptive.clear()
        forceAccept.clear()
        rule1029Enabled = false
    }
}
