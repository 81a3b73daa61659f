// Replacement for the Firebase Realtime Database (a server, not served by the registry): an
// unchanging view of a node of the in-memory tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference mRef;
    private final Object mNode;
    private final Query mOrder;

    /** order, when not null, is the query whose order getChildren follows. */
    DataSnapshot(DatabaseReference ref, Object node, Query order) {
        mRef = ref;
        mNode = node;
        mOrder = order;
    }

    public DatabaseReference getRef() {
        return mRef;
    }

    public String getKey() {
        return mRef.getKey();
    }

    public boolean exists() {
        return mNode != null;
    }

    /** Boolean, String, Long, Double, HashMap&lt;String, Object&gt;, ArrayList, or null. */
    public Object getValue() {
        return Values.toRaw(mNode);
    }

    /** Maps to a POJO (public fields, getters, setters) or boxed value; null when there is no data. */
    public <T> T getValue(Class<T> valueType) {
        return Values.convert(mNode, valueType);
    }

    public <T> T getValue(GenericTypeIndicator<T> t) {
        return Values.convert(mNode, t);
    }

    public DataSnapshot child(String path) {
        List<String> p = Values.split(path);
        return new DataSnapshot(new DatabaseReference(Values.append(mRef.mPath, p)), Values.getAt(mNode, p), null);
    }

    public boolean hasChild(String path) {
        return Values.getAt(mNode, Values.split(path)) != null;
    }

    public boolean hasChildren() {
        return mNode instanceof Map;
    }

    public long getChildrenCount() {
        return mNode instanceof Map ? ((Map<?, ?>) mNode).size() : 0;
    }

    @SuppressWarnings("unchecked")
    public Iterable<DataSnapshot> getChildren() {
        List<Map.Entry<String, Object>> entries = new ArrayList<>();
        if (mNode instanceof Map) entries.addAll(((Map<String, Object>) mNode).entrySet());
        if (mOrder != null) mOrder.sort(entries);
        List<DataSnapshot> out = new ArrayList<>();
        for (Map.Entry<String, Object> e : entries) out.add(child(e.getKey()));
        return out;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + getValue() + " }";
    }
}
