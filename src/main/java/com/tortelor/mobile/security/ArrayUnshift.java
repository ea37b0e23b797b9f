package com.tortelor.mobile.security;

import java.util.ArrayList;
import java.util.List;

/** Inserts the remaining arguments at the front of a list and returns its new length. */
public final class ArrayUnshift extends BaseFunction {

    /**
     * Arguments keep their order at the front. The returned value is the new length.
     */
    @Override
    protected final Value<?> call(EvalContext context, Value<?>... params) {
        Checks.checkNotNull(params);
        Checks.checkArgument(params.length > 0);
        Checks.checkArgument(params[0] instanceof ListValue);
        ListValue list = (ListValue) params[0];
        List<Value<?>> tempList = new ArrayList<>();
        for(int i = 1; i < params.length; i++) tempList.add(params[i]);
        // A single addAll keeps the arguments in order. Inserting them one by one at 0 would
        // reverse them.
        list.getValue().addAll(0, tempList);
        return new NumberValue((double) list.getValue().size());
    }

}
