package com.tortelor.mobile.security;

/** The evaluation context passed through every call; operands are resolved and callbacks invoked in it. */
public class EvalContext {
}
