/*
 * Clamps both bounds into 0 to size. A missing end means the list's size.
 */
package com.tortelor.mobile.security;

import java.util.ArrayList;

/** Copies a range of a list; negative bounds count back from the end. */
public final class ArraySlice extends BaseFunction {
    @Override
    protected final Value<?> call(EvalContext context, Value<?>... parameters) {
        Checks.checkNotNull(parameters);
        Checks.checkArgument(parameters.length == 2 || parameters.length == 3);
        Checks.checkArgument(parameters[0] instanceof ListValue);

        ListValue list = (ListValue) parameters[0];

        //Find start point
        int b = (int) Coercions.toNumber(parameters[1]);

        // For example, with size 5, a start of -2 becomes 3 and a start of -9 becomes 0.
        if (b < 0) b = Math.max(list.getValue().size() + b, 0);
        else b = Math.min(b, list.getValue().size());

        int e = list.getValue().size();
        if(parameters.length == 3) {
            e = (int) Coercions.toNumber(parameters[2]);
            if (e < 0) e = Math.max(list.getValue().size() + e, 0);
            else e = Math.min(e, list.getValue().size());
        }

        // An end before the start gives an empty range, where subList would otherwise throw.
        e = Math.max(b, e);
        // subList is only a view, so copying it keeps the result separate from the source list.
        return new ListValue(new ArrayList<>(list.getValue().subList(b, e)));
    }
}
