package com.tortelor.mobile.security;

/** Returns the resolved first operand if it is truthy, otherwise the resolved second operand. */
public final class LogicalOr implements Invocable {
    /**
     * Both operands are resolved here. The second is resolved only when the first is falsy.
     */
    @Override
    public final Value<?> invoke(
            EvalContext controller, Value<?>... parameters) {
        Checks.checkArgument(parameters != null);
        Checks.checkArgument(parameters.length == 2);
        Value<?> first = ValueResolver.resolve(controller, parameters[0]);
        return Coercions.toBoolean(first) ? first : ValueResolver.resolve(controller, parameters[1]);
    }
}
