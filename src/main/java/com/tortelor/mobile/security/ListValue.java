package com.tortelor.mobile.security;

import java.util.List;

/** A list of the script runtime; an absent slot is held as null. */
public class ListValue extends Value<List<Value<?>>> {
    public ListValue(List<Value<?>> value) {
        super(value);
    }

    /** Tells whether the slot is inside the list and not absent. */
    public boolean exists(int index) {
        return index >= 0 && index < getValue().size() && getValue().get(index) != null;
    }

    /** Returns the element at the index, or UNDEFINED for an absent slot. */
    public Value<?> get(int index) {
        return exists(index) ? getValue().get(index) : ValueConstants.UNDEFINED;
    }

    /** Fills the slot at the index, growing the list with absent slots when it is beyond the end. */
    public void insert(int index, Value<?> value) {
        if (index >= getValue().size()) setLength(index + 1);
        getValue().set(index, value);
    }

    /** Adds absent slots up to the length, or drops the elements beyond it. */
    public void setLength(int length) {
        List<Value<?>> list = getValue();
        while (list.size() < length) list.add(null);
        while (list.size() > length) list.remove(list.size() - 1);
    }
}
