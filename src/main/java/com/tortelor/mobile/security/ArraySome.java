/*
 * Calls the function with element, index and list on each present element in order. It returns a
 * boolean value that is true once any call's result coerces to true.
 */
package com.tortelor.mobile.security;

import java.util.List;

/** Tells whether the function returns a truthy value for any present element of a list. */
public final class ArraySome extends BaseFunction {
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
        boolean returnValue = false;
        // The loop stops at the first truthy result, so later elements are never passed to the
        // function. The current-size bound ends the loop if a callback shrinks the list.
        for(int i = 0; !returnValue && i < size && i < list.getValue().size(); i++) {
            if (list.exists(i)) {
                returnValue |= Coercions.toBoolean(function.getValue().invoke(
                        ec, listObj.get(i), new NumberValue((double) i), list));
            }
        }
        return new BooleanValue(returnValue);
    }
}
