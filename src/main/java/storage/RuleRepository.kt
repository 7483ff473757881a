package storage

import app.data.RuleLoader
import java.util.concurrent.ConcurrentHashMap
import model.Rule

/** The rules the SDK runs, by rule id, as its server last sent them. */
class RuleRepository private constructor() {
    private val rules: MutableMap<Int, Rule> = ConcurrentHashMap()

    /**
     * Returns the live map, not a copy, so callers' edits change the stored rules.
     */
    fun ruleMap(): MutableMap<Int, Rule> = rules

    /**
     * This is a snapshot list; later map changes do not show in it.
     */
    fun savedRules(): List<Rule> = rules.values.toList()

    /** Writes the current rules to the SDK's preferences. */
    fun refresh() {
        RuleLoader.save(savedRules())
    }

    companion object {
        private val instance = RuleRepository()

        fun getInstance() = instance
    }
}
