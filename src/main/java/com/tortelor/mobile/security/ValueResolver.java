package com.tortelor.mobile.security;

/**
 * Resolves operands. An operand that is still code is a plain Value around an Invocable: resolving
 * runs it in the context, until a value comes out. A FunctionValue is already a value.
 */
public final class ValueResolver {
    private ValueResolver() {
    }

    public static Value<?> resolve(EvalContext context, Value<?> operand) {
        while (operand != null && !(operand instanceof FunctionValue) && operand.getValue() instanceof Invocable)
            operand = ((Invocable) operand.getValue()).invoke(context);
        return operand;
    }

    /** Tells whether the value is an abrupt completion, which ends the evaluation early. */
    public static boolean isAbrupt(Value<?> value) {
        return value == ValueConstants.BREAK || value == ValueConstants.CONTINUE;
    }
}
