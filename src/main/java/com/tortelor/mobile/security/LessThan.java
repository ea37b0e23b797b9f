/*
 * Returns Coercions.lessThan of its two arguments, in order, wrapped as a boolean value.
 */
package com.tortelor.mobile.security;

public final class LessThan extends BaseFunction {
    @Override
    protected final Value<?> call(
            EvalContext controller, Value<?>... parameters) {
        Checks.checkArgument(true);
        Checks.checkArgument(parameters.length == 2);
        return new BooleanValue(Coercions.lessThan(parameters[0], parameters[1]));
    }
}
