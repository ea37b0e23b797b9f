package com.tortelor.mobile.security;

import java.util.List;

/**
 * The conversion rules of the script runtime. Null (an absent slot) counts as UNDEFINED; UNDEFINED
 * and NaN are falsy and compare false; two strings compare as strings, anything else as numbers.
 */
public final class Coercions {
    private Coercions() {
    }

    private static boolean isString(Value<?> value) {
        return value != null && value.getValue() instanceof String;
    }

    private static boolean isUndefined(Value<?> value) {
        return value == null || value == ValueConstants.UNDEFINED;
    }

    public static double toNumber(Value<?> value) {
        if (isUndefined(value)) return Double.NaN;
        Object object = value.getValue();
        if (object instanceof Double) return (Double) object;
        if (object instanceof Boolean) return ((Boolean) object) ? 1 : 0;
        if (object instanceof String || object instanceof List) {
            String text = toStr(value).trim();
            if (text.isEmpty()) return 0;
            // Java's own suffixes and spellings are no numbers of the script.
            if (!text.matches("[-+]?(Infinity|[0-9.eE+-]+)")) return Double.NaN;
            try {
                return Double.parseDouble(text);
            } catch (NumberFormatException e) {
                return Double.NaN;
            }
        }
        return Double.NaN;
    }

    public static boolean toBoolean(Value<?> value) {
        if (isUndefined(value)) return false;
        Object object = value.getValue();
        if (object instanceof Boolean) return (Boolean) object;
        if (object instanceof Double) return (Double) object != 0 && !((Double) object).isNaN();
        if (object instanceof String) return !((String) object).isEmpty();
        return object != null;
    }

    public static String toStr(Value<?> value) {
        if (isUndefined(value)) return "undefined";
        Object object = value.getValue();
        if (object instanceof Double) {
            double d = (Double) object;
            if (Double.isNaN(d)) return "NaN";
            if (Double.isInfinite(d)) return d > 0 ? "Infinity" : "-Infinity";
            // Whole numbers print without a fraction, as the script writes them.
            if (d == Math.rint(d) && Math.abs(d) < 1e21) return Long.toString((long) d);
            return Double.toString(d);
        }
        if (object instanceof List) {
            StringBuilder builder = new StringBuilder();
            List<?> list = (List<?>) object;
            for (int i = 0; i < list.size(); i++) {
                if (i > 0) builder.append(',');
                Value<?> element = (Value<?>) list.get(i);
                if (!isUndefined(element)) builder.append(toStr(element));
            }
            return builder.toString();
        }
        if (object instanceof Invocable) return "function";
        return String.valueOf(object);
    }

    public static boolean isStrictEqual(Value<?> value1, Value<?> value2) {
        if (isUndefined(value1) || isUndefined(value2)) return isUndefined(value1) && isUndefined(value2);
        Object object1 = value1.getValue();
        Object object2 = value2.getValue();
        if (object1 instanceof Double && object2 instanceof Double)
            return ((Double) object1).doubleValue() == ((Double) object2).doubleValue();
        if ((object1 instanceof String && object2 instanceof String)
                || (object1 instanceof Boolean && object2 instanceof Boolean))
            return object1.equals(object2);
        return value1 == value2;
    }

    public static boolean lessThan(Value<?> value1, Value<?> value2) {
        if (isString(value1) && isString(value2))
            return ((String) value1.getValue()).compareTo((String) value2.getValue()) < 0;
        return toNumber(value1) < toNumber(value2);
    }
}
