package com.tortelor.mobile.security;

import static com.tortelor.mobile.security.FlagsKitsAndComponentsTest.refused;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

/** The tag-script built-ins on lists and functions of the runtime, by family. */
public class ScriptRuntimeTest {
    private final EvalContext ec = new EvalContext();
    private static final Value<?> U = ValueConstants.UNDEFINED;

    private static Value<?> n(double d) { return new NumberValue(d); }
    private static Value<?> s(String text) { return new Value<>(text); }
    /** A list; null is an absent slot. */
    private static ListValue list(Value<?>... values) { return new ListValue(new ArrayList<>(Arrays.asList(values))); }
    private static ListValue nums(double... ds) { ListValue l = list(); for (double d : ds) l.getValue().add(n(d)); return l; }
    private static String str(Value<?> v) { return Coercions.toStr(v); }
    private Value<?> call(Invocable f, Value<?>... args) { return f.invoke(ec, args); }
    private static void is(String expected, Value<?> v) { assertEquals(expected, str(v)); }

    @Test
    public void pushUnshiftPopShift() {
        ListValue l = nums(1, 2, 3);
        is("5", call(new ArrayPush(), l, n(4), n(5)));
        is("1,2,3,4,5", l);
        is("7", call(new ArrayUnshift(), l, n(-1), n(0)));
        is("-1,0,1,2,3,4,5", l);
        is("5", call(new ArrayPop(), l));
        is("-1", call(new ArrayShift(), l));
        is("0,1,2,3,4", l);
        assertSame(U, call(new ArrayPop(), list()));
        assertSame(U, call(new ArrayShift(), list()));
    }

    @Test
    public void sliceAndSplice() {
        ListValue l = nums(0, 1, 2, 3, 4);
        is("3,4", call(new ArraySlice(), l, n(-2)));
        is("", call(new ArraySlice(), l, n(-2), n(1)));
        is("0,1,2,3,4", call(new ArraySlice(), l, n(-10), n(10)));
        is("1,2", call(new ArraySlice(), l, n(1), n(-2)));
        is("0,1,2,3,4", l);
        is("3", call(new ArraySplice(), l, n(-2), n(1), s("a"), s("b")));
        is("0,1,2,a,b,4", l);
        is("2,a,b,4", call(new ArraySplice(), l, n(2), n(10)));
        is("", call(new ArraySplice(), l, n(9), n(-1), n(7)));
        is("0,1,7", l);
    }

    @Test
    public void reverseAndSort() {
        ListValue l = list(n(10), null, n(9), n(1));
        assertSame(l, call(new ArrayReverse(), l));
        is("1,9,,10", l);
        assertSame(l, call(new ArraySort(), l));
        is("1,10,9,", l);
        // With a compare function only its sign counts; absent slots stay last.
        l.getValue().add(0, null);
        call(new ArraySort(), l, new FunctionValue((c, p) -> n((Coercions.toNumber(p[1]) - Coercions.toNumber(p[0])) * 0.5)));
        is("10,9,1,,", l);
    }

    @Test
    public void iterationSkipsAbsentSlots() {
        ListValue l = list(n(1), null, n(3));
        int[] calls = {0};
        FunctionValue twice = new FunctionValue((c, p) -> { calls[0]++; return n(Coercions.toNumber(p[0]) * 2); });
        is("2,,6", call(new ArrayMap(), l, twice));
        assertEquals(2, calls[0]);
        FunctionValue concat = new FunctionValue((c, p) -> s(str(p[0]) + str(p[1]) + str(p[2])));
        is("132", call(new ArrayReduce(), l, concat));
        is("s1032", call(new ArrayReduce(), l, concat, s("s")));
        is("310", call(new ArrayReduceRight(), l, concat));
        FunctionValue big = new FunctionValue((c, p) -> new BooleanValue(Coercions.toNumber(p[0]) > 2));
        assertEquals(true, call(new ArraySome(), l, big).getValue());
        assertEquals(false, call(new ArraySome(), nums(1, 2), big).getValue());
        refused(IllegalStateException.class, () -> call(new ArrayReduce(), list(null, null), concat));
        refused(IllegalStateException.class, () -> call(new ArrayReduceRight(), list(), concat));
        ListValue m = nums(5, 7, 5, 7);
        is("2", call(new ArrayLastIndexOf(), m, n(5)));
        is("1", call(new ArrayLastIndexOf(), m, n(7), n(-2)));
        is("-1", call(new ArrayLastIndexOf(), m, n(7), n(-4)));
        is("-1", call(new ArrayLastIndexOf(), m, s("5")));
        is("1", call(new ArrayLastIndexOf(), list(n(1), U, null), U));
    }

    @Test
    public void comparisons() {
        assertTrue(Coercions.toBoolean(call(new GreaterThan(), n(3), n(2))));
        assertFalse(Coercions.toBoolean(call(new GreaterThan(), n(2), n(2))));
        assertTrue(Coercions.toBoolean(call(new LessThan(), s("10"), s("9"))));
        assertFalse(Coercions.toBoolean(call(new LessThan(), s("10"), n(9))));
        assertTrue(Coercions.toBoolean(call(new GreaterThan(), s("b"), s("a"))));
        assertFalse(Coercions.toBoolean(call(new LessThan(), U, n(1))));
        assertFalse(Coercions.toBoolean(call(new GreaterThan(), U, n(1))));
        assertFalse(Coercions.toBoolean(call(new LessThan(), n(Double.NaN), n(1))));
    }

    @Test
    public void logicalOrResolvesSecondOnlyAfterFalsyFirst() {
        int[] runs = {0};
        Value<?> second = new Value<Invocable>((c, p) -> { runs[0]++; return s("second"); });
        is("x", call(new LogicalOr(), s("x"), second));
        is("1", call(new LogicalOr(), n(1), second));
        assertEquals(0, runs[0]);
        is("second", call(new LogicalOr(), U, second));
        is("second", call(new LogicalOr(), n(0), second));
        is("second", call(new LogicalOr(), s(""), second));
        assertEquals(3, runs[0]);
    }

    @Test
    public void wrongArgumentsAreRefused() {
        FunctionValue f = new FunctionValue((c, p) -> U);
        Invocable[] fs = {new ArrayPop(), new ArrayPush(), new ArrayMap(), new ArraySplice(), new ArrayReduce(),
                new ArraySome(), new LessThan(), new LogicalOr()};
        Value<?>[][] args = {{nums(1), n(1)}, {n(1)}, {nums(1), n(1)}, {nums(1), n(0)}, {nums(1), f, n(0), n(0)},
                {s("a"), f}, {n(1), n(2), n(3)}, {n(1)}};
        for (int i = 0; i < fs.length; i++) {
            int k = i;
            refused(IllegalArgumentException.class, () -> call(fs[k], args[k]));
        }
        // A callback ending the evaluation early is refused by map, and a sort function must give numbers.
        refused(IllegalStateException.class, () -> call(new ArrayMap(), nums(1), new FunctionValue((c, p) -> ValueConstants.BREAK)));
        refused(IllegalStateException.class, () -> call(new ArraySort(), nums(1, 2), f));
    }
}
