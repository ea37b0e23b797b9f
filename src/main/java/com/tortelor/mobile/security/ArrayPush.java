/*
 * Appends to a list value in place and reports its new length as a number value.
 */
package com.tortelor.mobile.security;

/** Appends the remaining arguments to a list and returns its new length. */
public final class ArrayPush extends BaseFunction {

    @Override
    protected final Value<?> call(EvalContext context, Value<?>... params) {
        Checks.checkNotNull(params);
        Checks.checkArgument(params.length > 0);
        Checks.checkArgument(params[0] instanceof ListValue);
        ListValue list = (ListValue) params[0];
        int size = list.getValue().size();
        // For example, a list of 2 with three values to push is set to length 5 (2 + 4 - 1), and
        // the inserts land at 2, 3 and 4.
        list.setLength(size + params.length - 1);
        for(int i = 1; i < params.length; i++)
            list.insert(size++,params[i]);

        // size was incremented once per insert, so it now equals the new length.
        return new NumberValue((double) size);
    }
}
