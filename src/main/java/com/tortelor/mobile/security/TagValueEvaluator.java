/*
 * Computes a string from a tag map for CustomEvaluatorBridge.evaluate, which returns the result as
 * is.
 */
package com.tortelor.mobile.security;

import java.util.Map;

public interface TagValueEvaluator {
    String evaluate(Map<String, Object> map);
}
