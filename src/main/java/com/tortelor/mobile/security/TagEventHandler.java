/*
 * Receives the tag map when CustomEvaluatorBridge fires an event for its action.
 */
package com.tortelor.mobile.security;

import java.util.Map;

public interface TagEventHandler {
    void handle(Map<String, Object> map);
}
