// Replacement for the Firebase Realtime Database (a server, not served by the registry): a path
// with an optional order, range and limit, and the listeners attached to it.
package com.google.firebase.database;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Without orderBy the children come in key order; range bounds then compare with keys. */
public class Query {
    private static final int BY_KEY = 0, BY_CHILD = 1, BY_VALUE = 2;

    final List<String> mPath;
    private boolean mDefault = true;
    private int mOrderBy = BY_KEY;
    private List<String> mOrderChild;
    private boolean mHasStart, mHasEnd, mLast;
    private Object mStart, mEnd;
    private int mLimit;

    Query(List<String> path) {
        mPath = path;
    }

    private Query copy() {
        Query q = new Query(mPath);
        q.mDefault = false;
        q.mOrderBy = mOrderBy;
        q.mOrderChild = mOrderChild;
        q.mHasStart = mHasStart;
        q.mHasEnd = mHasEnd;
        q.mLast = mLast;
        q.mStart = mStart;
        q.mEnd = mEnd;
        q.mLimit = mLimit;
        return q;
    }

    private Query order(int by, String child) {
        Query q = copy();
        q.mOrderBy = by;
        q.mOrderChild = child == null ? null : Values.split(child);
        return q;
    }

    private Query range(Object start, boolean hasStart, Object end, boolean hasEnd) {
        Query q = copy();
        if (hasStart) {
            q.mHasStart = true;
            q.mStart = start;
        }
        if (hasEnd) {
            q.mHasEnd = true;
            q.mEnd = end;
        }
        return q;
    }

    private Query limit(int n, boolean last) {
        Query q = copy();
        q.mLimit = n;
        q.mLast = last;
        return q;
    }

    public Query orderByChild(String path) {
        return order(BY_CHILD, path);
    }

    public Query orderByKey() {
        return order(BY_KEY, null);
    }

    public Query startAt(String value) {
        return range(value, true, null, false);
    }

    public Query endAt(String value) {
        return range(null, false, value, true);
    }

    public Query equalTo(String value) {
        return range(value, true, value, true);
    }

    public Query equalTo(double value) {
        return range(value, true, value, true);
    }

    public Query limitToLast(int limit) {
        return limit(limit, true);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(mPath);
    }

    public void keepSynced(boolean keepSynced) {
    }

    /** Delivers the current value on the main looper, then again after every write that changes it. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Store.addValue(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Store.addValue(this, listener, true);
    }

    /** Delivers onChildAdded for the current children in order on the main looper, then each change. */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        Store.addChild(this, listener);
        return listener;
    }

    /** Matches by listener and path, so any reference or query for the same path removes it. */
    public void removeEventListener(ValueEventListener listener) {
        Store.remove(mPath, listener, false);
    }

    public void removeEventListener(ChildEventListener listener) {
        Store.remove(mPath, listener, true);
    }

    /** The children of node that pass the range, in query order, cut to the limit. */
    @SuppressWarnings("unchecked")
    List<Map.Entry<String, Object>> select(Object node) {
        List<Map.Entry<String, Object>> out = new ArrayList<>();
        if (!(node instanceof Map)) return out;
        for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
            if ((!mHasStart || compareBound(e, mStart) >= 0) && (!mHasEnd || compareBound(e, mEnd) <= 0)) {
                out.add(new AbstractMap.SimpleImmutableEntry<>(e));
            }
        }
        sort(out);
        if (mLimit > 0 && out.size() > mLimit) {
            out = new ArrayList<>(mLast ? out.subList(out.size() - mLimit, out.size()) : out.subList(0, mLimit));
        }
        return out;
    }

    /** Entries come in key order from a stored map; other orders sort by value, then key. */
    void sort(List<Map.Entry<String, Object>> entries) {
        if (mOrderBy == BY_KEY) return;
        Collections.sort(entries, new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                int c = Values.compare(sortValue(a), sortValue(b));
                return c != 0 ? c : Values.KEY_ORDER.compare(a.getKey(), b.getKey());
            }
        });
    }

    private Object sortValue(Map.Entry<String, Object> e) {
        return mOrderBy == BY_CHILD ? Values.getAt(e.getValue(), mOrderChild) : e.getValue();
    }

    private int compareBound(Map.Entry<String, Object> e, Object bound) {
        if (mOrderBy == BY_KEY) return Values.KEY_ORDER.compare(e.getKey(), String.valueOf(bound));
        return Values.compare(sortValue(e), bound);
    }

    /** What a value listener sees: the node itself, or for a real query a map of the selected children. */
    Object value(Object node) {
        if (mDefault) return node;
        TreeMap<String, Object> m = new TreeMap<>(Values.KEY_ORDER);
        for (Map.Entry<String, Object> e : select(node)) m.put(e.getKey(), e.getValue());
        return m.isEmpty() ? null : m;
    }

    DataSnapshot snapshot(Object value) {
        return new DataSnapshot(getRef(), value, mDefault ? null : this);
    }

    DataSnapshot childSnapshot(String key, Object node) {
        return new DataSnapshot(new DatabaseReference(Values.append(mPath, Collections.singletonList(key))), node, null);
    }
}
