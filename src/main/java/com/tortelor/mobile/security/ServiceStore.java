package com.tortelor.mobile.security;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The store of the analytics components, kept in memory: saved items by key, items filed under
 * records, and the values bound to targets. It is the accessor of ServiceHolder; nothing needs
 * loading, so it initializes without a hook.
 */
class ServiceStore extends InitializableComponent {
    final Map<String, StoredItem> items = new LinkedHashMap<>();
    final Map<Record, List<StoredItem>> records = new LinkedHashMap<>();
    private final Map<TargetRecord, Map<String, String>> targets = new HashMap<>();

    ServiceStore(AppComponents appComponents) {
        super(appComponents);
    }

    @Override
    protected boolean shouldInitialize() {
        return false;
    }

    synchronized void saveItem(StoredItem item) {
        items.put(item.key, item);
    }

    synchronized void deleteItem(StoredItem item) {
        items.remove(item.key);
    }

    /** Files the item under the record, after those filed before. */
    synchronized void storeRecord(Record record, StoredItem item) {
        recordItems(record).add(item);
    }

    /** Files the item under the record in place of those of the same key. */
    synchronized void syncRecord(Record record, StoredItem item) {
        List<StoredItem> list = recordItems(record);
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).key.equals(item.key)) list.remove(i);
        }
        list.add(item);
    }

    synchronized void bindItem(TargetRecord target, StoredItem item) {
        targetValues(target).put(item.key, item.value);
    }

    synchronized void bindValue(TargetRecord target, String value) {
        targetValues(target).put(target.key, value);
    }

    /** The UTF-8 bytes of the value bound to the target under the key, or null. */
    synchronized byte[] readBytes(TargetRecord target, String key) {
        String value = targetValues(target).get(key);
        return value == null ? null : value.getBytes(StandardCharsets.UTF_8);
    }

    /** Forgets every item, record and binding. */
    synchronized void clear() {
        items.clear();
        records.clear();
        targets.clear();
    }

    private List<StoredItem> recordItems(Record record) {
        List<StoredItem> list = records.get(record);
        if (list == null) records.put(record, list = new ArrayList<>());
        return list;
    }

    private Map<String, String> targetValues(TargetRecord target) {
        Map<String, String> values = targets.get(target);
        if (values == null) targets.put(target, values = new HashMap<>());
        return values;
    }
}
