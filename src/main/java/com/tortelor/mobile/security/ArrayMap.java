/*
 * Builds a new list of the same length as the input, calling the function with element, index and
 * list for each present slot and storing null for each absent slot. The input list is passed to
 * every call but is not changed here.
 */
package com.tortelor.mobile.security;

import java.util.ArrayList;
import java.util.List;

/** Maps every present element of a list through a function; missing elements stay null. */
public final class ArrayMap extends BaseFunction {
    @Override
    protected final Value<?> call(EvalContext ec, Value<?>... arguments) {
        Checks.checkNotNull(arguments);
        Checks.checkArgument(arguments.length == 2);
        Checks.checkArgument(arguments[0] instanceof ListValue);
        Checks.checkArgument(arguments[1] instanceof FunctionValue);

        ListValue list = (ListValue) arguments[0];
        FunctionValue function = (FunctionValue) arguments[1];

        List<Value<?>> listObj = list.getValue();
        int size = listObj.size();
        List<Value<?>> result = new ArrayList<>();
        // The loop is also bounded by the current size, so a callback that shrinks the list ends
        // the loop early. Growth is ignored because size was read once.
        for (int i = 0; i < size && i < list.getValue().size(); i++) {
            Value<?> temp = null;
            if(list.exists(i)) {
                temp = function.getValue().invoke(
                        ec, listObj.get(i), new NumberValue((double) i), list);
                // A result that ValueResolver reports as abrupt fails this state check.
                Checks.checkState(!ValueResolver.isAbrupt(temp));
            }
            result.add(temp);
        }
        return new ListValue(result);
    }
}
