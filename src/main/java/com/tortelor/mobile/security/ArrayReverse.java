/*
 * Reverses the list's storage in place and returns the same list value it was given, not a copy.
 */
package com.tortelor.mobile.security;

import java.util.Collections;

public final class ArrayReverse extends BaseFunction {
    @Override
    protected final Value<?> call(EvalContext context, Value<?>... params) {
        Checks.checkNotNull(params);
        Checks.checkArgument(params.length == 1);
        Checks.checkArgument(params[0] instanceof ListValue);
        Collections.reverse(((ListValue)params[0]).getValue());
        return params[0];
    }

}
