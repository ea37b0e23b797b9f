package com.tortelor.mobile.security;

import java.util.List;

/** Returns the last index of a list whose element is strictly equal to the given value, or -1. */
public final class ArrayLastIndexOf extends BaseFunction {

    /**
     * The search runs backwards from the last index, or from the clamped third argument, and skips
     * absent slots. A missing search value is compared as UNDEFINED.
     */
    @Override
    protected final Value<?> call(EvalContext context, Value<?>... params) {
        Checks.checkNotNull(params);
        Checks.checkArgument(params.length > 0 && params.length<=3);
        Checks.checkArgument(params[0] instanceof ListValue);
        ListValue list = (ListValue) params[0];
        Value searchValue = params.length < 2 ? ValueConstants.UNDEFINED : params[1];
        List<Value<?>> listObj = list.getValue();
        int from = listObj.size()-1;

        if(params.length == 3){
            final int givenFrom = (int) Coercions.toNumber(params[2]);
            // A negative start counts back from the end of the list
            from = (givenFrom < 0) ? listObj.size() - Math.abs(givenFrom) : Math.min(givenFrom, from);
        }
        while(from >= 0 && (!list.exists(from) || !Coercions.isStrictEqual(searchValue, listObj.get(from))))
            from--;
        if(from < 0) from = -1;
        return new NumberValue((double) from);

    }
}
