/*
 * Removes and returns the last element of a list in place. An empty list is left unchanged and
 * yields UNDEFINED.
 */
package com.tortelor.mobile.security;

import java.util.List;

public final class ArrayPop extends BaseFunction {

    @Override
    protected final Value<?> call(EvalContext context, Value<?>... params) {
        Checks.checkNotNull(params);
        Checks.checkArgument(params.length == 1);
        Checks.checkArgument(params[0] instanceof ListValue);
        List<Value<?>> listObj = ((ListValue) params[0]).getValue();
        Value<?> returnVal = ValueConstants.UNDEFINED;
        // The emptiness guard matters because remove(size - 1) would get index -1 on an empty
        // list.
        if(!listObj.isEmpty()) returnVal = listObj.remove(listObj.size() - 1);
        return returnVal;
    }
}
