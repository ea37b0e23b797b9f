/*
 * Callable that runs the query service's query with the captured app id, domain and token once the
 * accessor's initialization check passes, and returns the result as a plain Object.
 */
package com.tortelor.mobile.security;

import java.util.concurrent.Callable;

final class QueryCallable implements Callable {
    private ServiceHolder owner;
    private String appId;
    private String domain;
    private String token;

    QueryCallable(ServiceHolder owner, String appId, String domain, String token) {
        this.owner = owner;
        this.appId = appId;
        this.domain = domain;
        this.token = token;
    }

    @Override
    public final Object call() {
        this.owner.accessor.checkInitialized();
        return this.owner.accessor.getQueries().query(this.appId, this.domain, this.token);
    }
}
