package com.tortelor.mobile.security;

public final class GreaterThan extends BaseFunction {
    @Override
    protected final Value<?> call(
            EvalContext controller, Value<?>... parameters) {
        // This check always passes.
        Checks.checkArgument(true);
        Checks.checkArgument(parameters.length == 2);
        // The operands are swapped and passed to lessThan.
        return new BooleanValue(Coercions.lessThan(parameters[1],parameters[0]));
    }
}
