/*
 * Removes and returns the first element of a list in place, moving the rest down one index. An
 * empty list is left unchanged and yields UNDEFINED.
 */
package com.tortelor.mobile.security;

import java.util.List;

public final class ArrayShift extends BaseFunction {

    @Override
    protected final Value<?> call(EvalContext controller, Value<?>... params) {
        Checks.checkNotNull(params);
        Checks.checkArgument(params.length == 1);
        Checks.checkArgument(params[0] instanceof ListValue);
        Value<?> returnVal = ValueConstants.UNDEFINED;
        List<Value<?>> list = ((ListValue) params[0]).getValue();
        if(!list.isEmpty()) returnVal = list.remove(0);
        return returnVal;
    }

}
