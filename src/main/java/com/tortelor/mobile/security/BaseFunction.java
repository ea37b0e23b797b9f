package com.tortelor.mobile.security;

/** The base of the built-in functions: their operands are resolved to values before the call. */
public abstract class BaseFunction implements Invocable {

    @Override
    public final Value<?> invoke(EvalContext context, Value<?>... params) {
        Value<?>[] values = params;
        if (params != null) {
            values = new Value<?>[params.length];
            for (int i = 0; i < params.length; i++) values[i] = ValueResolver.resolve(context, params[i]);
        }
        return call(context, values);
    }

    protected abstract Value<?> call(EvalContext context, Value<?>... params);
}
