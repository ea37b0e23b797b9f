package com.tortelor.mobile.security;

import java.util.ArrayList;
import java.util.List;

/** Removes a range of a list, inserts the remaining arguments there and returns the removed elements. */
public final class ArraySplice extends BaseFunction {
    @Override
    protected final Value<?> call(EvalContext context, Value<?>... params) {
        Checks.checkNotNull(params);
        Checks.checkArgument(params.length >= 3);
        Checks.checkArgument(params[0] instanceof ListValue);

        ListValue list = (ListValue) params[0];

        //Find start point
        int b = (int) Coercions.toNumber(params[1]);
        // A negative start counts from the end and is floored at 0. A large start is capped at the
        // size.
        if (b < 0) b = Math.max(list.getValue().size() + b, 0);
        else b = Math.min(b, list.getValue().size());

        //Find end point

        int e = Math.max((int) Coercions.toNumber(params[2]), 0);
        // The delete count is floored at 0 and capped at the number of elements after the start.
        // With size 5, start 1 and count 10, the end becomes 5.
        e = Math.min(e, list.getValue().size() - b);
        e += b;

        //Copy out the list
        ArrayList<Value<?>> resultList = new ArrayList<>(list.getValue().subList(b, e));
        // The removed range is copied out before it is cleared, because the view would otherwise
        // empty the result too.
        list.getValue().subList(b, e).clear();
        List<Value<?>> interList = new ArrayList<>();
        for (int i = 3; i < params.length; i++)
            interList.add(params[i]);
        // Inserted arguments go in at the start position, in argument order.
        list.getValue().addAll(b, interList);
        return new ListValue(resultList);
    }
}
