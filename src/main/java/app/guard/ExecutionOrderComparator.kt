package app.guard

import model.Rule

class ExecutionOrderComparator : Comparator<Rule> {
    /**
     * Orders rules by ascending executionorder; compareValues puts null before any value.
     */
    override fun compare(ruleRuleid: Rule, t1: Rule): Int {
        return compareValues(ruleRuleid.executionorder, t1.executionorder)
    }
}
