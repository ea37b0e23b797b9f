package com.tortelor.mobile.security;

import java.util.Collections;

/** Sorts a list in place, by string order unless a compare function is given. */
public final class ArraySort extends BaseFunction {
    /**
     * Sorts in place and returns the same list. Without a compare function, elements are ordered
     * by their string forms.
     */
    @Override
    protected final Value<?> call(EvalContext context, Value<?>... params) {
        Checks.checkNotNull(params);
        Checks.checkArgument(params.length == 1 || params.length == 2);
        Checks.checkArgument(params[0] instanceof ListValue);
        ListValue list = (ListValue) params[0];

        if(params.length == 2) {
            // The compare function is only type-checked when it is given.
            Checks.checkArgument(params[1] instanceof FunctionValue);
        }

        //Choose the comparator function
        FunctionValue function = (params.length == 2) ? (FunctionValue) params[1] : new FunctionValue(new StringCompare());
        Collections.sort(list.getValue(), new SortComparator(this, function, context));
        return params[0];
    }
}
