// Replacement for the Firebase Realtime Database (a server, not served by the registry): the
// value a transaction reads and changes.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MutableData {
    /** The transaction's whole value, shared by child views. */
    private final Object[] mRoot;
    private final List<String> mPath;
    private final String mKey;

    MutableData(Object node, String key) {
        this(new Object[]{node}, Collections.<String>emptyList(), key);
    }

    private MutableData(Object[] root, List<String> path, String key) {
        mRoot = root;
        mPath = path;
        mKey = key;
    }

    Object root() {
        return mRoot[0];
    }

    private Object node() {
        return Values.getAt(mRoot[0], mPath);
    }

    public String getKey() {
        return mKey;
    }

    public Object getValue() {
        return Values.toRaw(node());
    }

    /** null when the node is missing. */
    public <T> T getValue(Class<T> valueType) {
        return Values.convert(node(), valueType);
    }

    public <T> T getValue(GenericTypeIndicator<T> t) {
        return Values.convert(node(), t);
    }

    public void setValue(Object value) {
        mRoot[0] = Values.setAt(mRoot[0], mPath, 0, Values.normalize(value));
    }

    public MutableData child(String path) {
        List<String> p = Values.split(path);
        return new MutableData(mRoot, Values.append(mPath, p), p.isEmpty() ? mKey : p.get(p.size() - 1));
    }

    public boolean hasChild(String path) {
        return Values.getAt(node(), Values.split(path)) != null;
    }

    public boolean hasChildren() {
        return node() instanceof Map;
    }

    public long getChildrenCount() {
        Object n = node();
        return n instanceof Map ? ((Map<?, ?>) n).size() : 0;
    }

    public Iterable<MutableData> getChildren() {
        List<MutableData> out = new ArrayList<>();
        Object n = node();
        if (n instanceof Map) {
            for (Object k : ((Map<?, ?>) n).keySet()) out.add(child((String) k));
        }
        return out;
    }
}
