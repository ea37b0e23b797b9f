/*
 * Mirrors the left fold but walks indices downward. The accumulator starts at the third argument
 * or at the last present element, and each earlier present index is passed to the function with
 * accumulator, element, index and list.
 */
package com.tortelor.mobile.security;

import java.util.List;

/** Folds the present elements of a list from right to left through a function. */
public final class ArrayReduceRight extends BaseFunction {
    @Override
    protected final Value<?> call(EvalContext controller, Value<?>... params) {
        Checks.checkNotNull(params);
        Checks.checkArgument(params.length == 2 || params.length == 3);
        Checks.checkArgument(params[0] instanceof ListValue);
        Checks.checkArgument(params[1] instanceof FunctionValue);

        ListValue list = (ListValue) params[0];
        FunctionValue function = (FunctionValue) params[1];

        List<Value<?>> listObj = list.getValue();
        int size = listObj.size();

        Value<?> pPrev = null;
        int i = size - 1;
        // Without an initial value, a state check rejects an empty list and a list with no present
        // element.
        if(params.length != 3) {
            Checks.checkState(size > 0);
            // This value is replaced by the downward search below whenever a present element is
            // found.
            pPrev = list.get(i);
            int last;
            for(last = size - 1; last>=0; last--) {
                if (list.exists(last)) {
                    pPrev = list.get(last);
                    break;
                }
            }
            Checks.checkState(last >= 0);
            // The last present element seeds the accumulator
            i = last - 1;
        } else {
            pPrev = params[2];
        }
        // For example, a full list of size 3 without an initial value seeds index 2 and then calls
        // at indices 1 and 0.
        for(; i >= 0; i--) {
            if(!list.exists(i)) continue;
            pPrev = function.getValue().invoke(controller, pPrev, listObj.get(i), new NumberValue((double) i), list);
        }
        return pPrev;
    }
}
