/*
 * Compares two values through a function value and maps the numeric result to -1, 0 or 1.
 * ArraySort uses it for both custom and default ordering.
 */
package com.tortelor.mobile.security;

import java.util.Comparator;

/** Orders values by a script compare function; null values sort last. */
final class SortComparator implements Comparator<Value<?>> {

    private FunctionValue compareFunction;
    private EvalContext context;

    SortComparator(ArraySort arraySort, FunctionValue function, EvalContext ec) { compareFunction = function; context = ec; }

    @Override
    public final int compare(Value<?> value1, Value<?> value2) {
        // Null entries sort after every non-null value, and two nulls compare equal, so the
        // function is never called with null.
        if(value1==null) return (value2 != null) ? 1 : 0;
        if(value2==null) return (value1 != null) ? -1 : 0;
        Value<?> returnVal = compareFunction.getValue().invoke(context, value1, value2);
        Checks.checkState(returnVal instanceof NumberValue);
        // A non-number result fails the check above. signum turns, for example, -3.5 into -1 and
        // 0.2 into 1.
        return (int) Math.signum(((NumberValue) returnVal).getValue().doubleValue());
    }
}
