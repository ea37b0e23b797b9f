/*
 * Answers custom tag callbacks by action name, using a TagEventHandler or TagValueEvaluator taken
 * from TagRegistry's shared maps. Each one is created through TagRegistry.instantiate on first use
 * and cached for later calls.
 */
package com.tortelor.mobile.security;

import java.util.Map;

final class CustomEvaluatorBridge extends CustomEvaluatorStub {

    @Override
    public final void fireEvent(String action, Map tags) {
        TagEventHandler handler;
        // Resolve the handler once and cache it, including a null result
        if (!TagRegistry.handlers.containsKey(action)) {
            handler = (TagEventHandler) TagRegistry.instantiate(action, TagEventHandler.class);
            TagRegistry.handlers.put(action, handler);
        } else {
            handler = TagRegistry.handlers.get(action);
        }
        if (handler != null) {
            handler.handle(tags);
        }
    }

    @Override
    public final String evaluate(String action, Map tags) {
        TagValueEvaluator evaluator;
        // As in fireEvent, a null from instantiate is cached too, so an action with no evaluator
        // is not instantiated again and evaluate returns null for it.
        if (!TagRegistry.evaluators.containsKey(action)) {
            evaluator = (TagValueEvaluator) TagRegistry.instantiate(action, TagValueEvaluator.class);
            TagRegistry.evaluators.put(action, evaluator);
        } else {
            evaluator = TagRegistry.evaluators.get(action);
        }
        return evaluator != null ? evaluator.evaluate(tags) : null;
    }
}
