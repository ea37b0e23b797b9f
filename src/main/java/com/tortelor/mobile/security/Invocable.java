package com.tortelor.mobile.security;

/** Something the script runtime can call with arguments. */
public interface Invocable {
    Value<?> invoke(EvalContext context, Value<?>... params);
}
