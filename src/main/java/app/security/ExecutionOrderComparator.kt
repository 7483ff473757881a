package app.security

import model.Rule

/**
 * Orders rules by their configured execution order.
 */
internal class ExecutionOrderComparator : Comparator<Rule> {
    /**
     * A null executionorder sorts before any non-null value, since compareValues treats null as
     * least.
     */
    override fun compare(first: Rule, second: Rule) = compareValues(first.executionorder, second.executionorder)
}
