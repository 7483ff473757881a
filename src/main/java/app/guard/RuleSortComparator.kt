/*
 * Compares rules by ascending executionorder; compareValues orders a null value before any
 * non-null value.
 */
package app.guard

import model.Rule

class RuleSortComparator : Comparator<Rule> {
    override fun compare(first: Rule, second: Rule): Int {
        return compareValues(first.executionorder, second.executionorder)
    }
}
