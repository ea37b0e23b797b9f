package com.tortelor.mobile.security;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Answers queries from the store of the analytics components.
 */
class QueryService {
    private final AppComponents app;

    QueryService(AppComponents app) {
        this.app = app;
    }

    /**
     * The items filed under the records named domain whose key is appId and whose value starts with
     * token; a null domain or token matches any.
     */
    List<StoredItem> query(String appId, String domain, String token) {
        ServiceStore store = app.getStore();
        List<StoredItem> result = new ArrayList<>();
        synchronized (store) {
            for (Map.Entry<Record, List<StoredItem>> entry : store.records.entrySet()) {
                if (domain != null && !domain.equals(entry.getKey().name)) continue;
                for (StoredItem item : entry.getValue()) {
                    if (item.key.equals(appId) && (token == null || (item.value != null && item.value.startsWith(token))))
                        result.add(item);
                }
            }
        }
        return result;
    }

    /** The item saved under the key, or null. */
    StoredItem queryItem(String key) {
        ServiceStore store = app.getStore();
        synchronized (store) {
            return store.items.get(key);
        }
    }
}
