/*
 * Keeps an accumulator that starts either at the third argument or at the first present element.
 * For each later present index it calls the function with accumulator, element, index and list,
 * and the result becomes the next accumulator.
 */
package com.tortelor.mobile.security;

import java.util.List;

/** Folds the present elements of a list from left to right through a function. */
public final class ArrayReduce extends BaseFunction {
    @Override
    protected final Value<?> call(EvalContext ec, Value<?>... params) {
        Checks.checkNotNull(params);
        Checks.checkArgument(params.length == 2 || params.length == 3);
        Checks.checkArgument(params[0] instanceof ListValue);
        Checks.checkArgument(params[1] instanceof FunctionValue);

        ListValue list = (ListValue) params[0];
        FunctionValue function = (FunctionValue) params[1];

        List<Value<?>> listObj = list.getValue();
        int size = listObj.size();

        Value<?> pPrev = null;
        int i = 0;
        // Without an initial value, the accumulator is seeded from the list. An empty list, or one
        // with no present element, fails a state check.
        if(params.length != 3) {
            Checks.checkState(size > 0);
            // This value is replaced by the search below whenever a present element is found.
            pPrev = list.get(0);
            int first;
            for(first = 0; first<size;first++) {
                if (list.exists(first)) {
                    pPrev = list.get(first);
                    break;
                }
            }
            Checks.checkState(first<size);
            // The first present element seeds the accumulator
            i = first + 1;
        } else {
            pPrev = params[2];
        }

        // For example, [1, 2, 3] without an initial value seeds 1 and then calls at indices 1 and
        // 2. Bounding by the current size stops the loop if a callback shrinks the list.
        for(; i < size && i < list.getValue().size(); i++) {
            if(!list.exists(i)) continue;
            pPrev = function.getValue().invoke(ec, pPrev, listObj.get(i), new NumberValue((double) i), list);
        }
        return pPrev;
    }
}
