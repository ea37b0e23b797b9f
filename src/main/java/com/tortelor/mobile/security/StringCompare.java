/*
 * Coerces both arguments to strings and returns String.compareTo's difference as a number, which
 * serves as ArraySort's default order.
 */
package com.tortelor.mobile.security;

final class StringCompare implements Invocable {
    @Override
    public final Value<?> invoke(EvalContext controller, Value<?>... params) {
        String s1 = Coercions.toStr(params[0]);
        String s2 = Coercions.toStr(params[1]);
        return new NumberValue((double) s1.compareTo(s2));
    }
}
