// Replacement for the Firebase Realtime Database (a server, not served by the registry): the one
// in-memory tree of the process, its listener registry and push ids.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

/**
 * Writes apply at once under the class lock; every event and completion is posted to the main
 * looper. A listener compares the data at its query with what it was last told and hears only of
 * changes, so a write of an equal value raises no event.
 */
final class Store {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random RANDOM = new Random();
    private static final List<Reg> sRegs = new ArrayList<>();
    private static final int[] sLastRandom = new int[12];
    private static long sLastPushTime;
    private static Object sRoot = seed();

    /** One attached listener and what it was last told. */
    private static final class Reg {
        final Query mQuery;
        final Object mListener;
        final boolean mChild;
        final boolean mOnce;
        Object mNode;
        Object mValue;
        List<Map.Entry<String, Object>> mChildren;
        volatile boolean mRemoved;

        Reg(Query query, Object listener, boolean child, boolean once) {
            mQuery = query;
            mListener = listener;
            mChild = child;
            mOnce = once;
        }
    }

    private Store() {
    }

    static synchronized Object get(List<String> path) {
        return Values.getAt(sRoot, path);
    }

    /** Clears the tree and every listener, then loads the seed again. */
    static synchronized void reset() {
        for (Reg r : sRegs) r.mRemoved = true;
        sRegs.clear();
        sRoot = seed();
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Sets each path to its normalized value (null deletes), in order, then tells the listeners. */
    static synchronized void write(Map<List<String>, Object> writes) {
        for (Map.Entry<List<String>, Object> w : writes.entrySet()) {
            sRoot = Values.setAt(sRoot, w.getKey(), 0, w.getValue());
        }
        for (Reg r : new ArrayList<>(sRegs)) {
            if (!r.mOnce) update(r);
        }
    }

    static synchronized void transaction(final DatabaseReference ref, final Transaction.Handler handler) {
        Transaction.Result result;
        try {
            // The real client may call doTransaction several times, first with cached or null data
            // and again whenever the server's value differs; here it runs exactly once, under the
            // class lock, on the stored value, so it never retries.
            result = handler.doTransaction(new MutableData(get(ref.mPath), ref.getKey()));
        } catch (final RuntimeException e) {
            post(() -> handler.onComplete(DatabaseError.fromException(e), false, null));
            return;
        }
        final boolean committed = result != null && result.isSuccess();
        if (committed) write(Collections.singletonMap(ref.mPath, result.mData.root()));
        final DataSnapshot snapshot = new DataSnapshot(ref, get(ref.mPath), null);
        post(() -> handler.onComplete(null, committed, snapshot));
    }

    static void addValue(Query query, final ValueEventListener l, boolean once) {
        final Reg r = new Reg(query, l, false, once);
        synchronized (Store.class) {
            r.mNode = get(query.mPath);
            r.mValue = query.value(r.mNode);
            sRegs.add(r);
        }
        final DataSnapshot snapshot = query.snapshot(r.mValue);
        post(() -> {
            if (r.mRemoved) return;
            if (r.mOnce) remove(r);
            l.onDataChange(snapshot);
        });
    }

    static void addChild(Query query, ChildEventListener l) {
        Reg r = new Reg(query, l, true, false);
        List<Runnable> events = new ArrayList<>();
        synchronized (Store.class) {
            r.mNode = get(query.mPath);
            r.mChildren = query.select(r.mNode);
            sRegs.add(r);
            String prev = null;
            for (Map.Entry<String, Object> e : r.mChildren) {
                events.add(added(r, e, prev));
                prev = e.getKey();
            }
        }
        post(r, events);
    }

    /** Removes the listener from every registration of its kind at path, whatever reference object asks. */
    static synchronized void remove(List<String> path, Object listener, boolean child) {
        for (Iterator<Reg> it = sRegs.iterator(); it.hasNext(); ) {
            Reg r = it.next();
            if (r.mListener == listener && r.mChild == child && r.mQuery.mPath.equals(path)) {
                r.mRemoved = true;
                it.remove();
            }
        }
    }

    private static synchronized void remove(Reg r) {
        r.mRemoved = true;
        sRegs.remove(r);
    }

    private static void post(final Reg r, final List<Runnable> events) {
        if (events.isEmpty()) return;
        post(() -> {
            for (Runnable e : events) {
                if (r.mRemoved) return;
                e.run();
            }
        });
    }

    private static void update(Reg r) {
        Object node = Values.getAt(sRoot, r.mQuery.mPath);
        if (node == r.mNode) return;
        r.mNode = node;
        if (!r.mChild) {
            Object value = r.mQuery.value(node);
            if (Objects.equals(value, r.mValue)) return;
            r.mValue = value;
            final DataSnapshot snapshot = r.mQuery.snapshot(value);
            final ValueEventListener l = (ValueEventListener) r.mListener;
            post(r, Collections.<Runnable>singletonList(() -> l.onDataChange(snapshot)));
            return;
        }
        List<Map.Entry<String, Object>> now = r.mQuery.select(node);
        Map<String, Object> before = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : r.mChildren) before.put(e.getKey(), e.getValue());
        Map<String, Object> after = new HashMap<>();
        for (Map.Entry<String, Object> e : now) after.put(e.getKey(), e.getValue());
        final ChildEventListener l = (ChildEventListener) r.mListener;
        List<Runnable> events = new ArrayList<>();
        // The order the listener knows; kept in step so that a moved child lands after its new previous one.
        List<String> known = new ArrayList<>();
        for (Map.Entry<String, Object> e : before.entrySet()) {
            if (after.containsKey(e.getKey())) {
                known.add(e.getKey());
            } else {
                final DataSnapshot gone = r.mQuery.childSnapshot(e.getKey(), e.getValue());
                events.add(() -> l.onChildRemoved(gone));
            }
        }
        for (int i = 0; i < now.size(); i++) {
            Map.Entry<String, Object> e = now.get(i);
            final String prev = i == 0 ? null : now.get(i - 1).getKey();
            if (!before.containsKey(e.getKey())) {
                events.add(added(r, e, prev));
                known.add(i, e.getKey());
                continue;
            }
            final DataSnapshot snapshot = r.mQuery.childSnapshot(e.getKey(), e.getValue());
            if (!Objects.equals(before.get(e.getKey()), e.getValue())) {
                events.add(() -> l.onChildChanged(snapshot, prev));
            }
            if (!known.get(i).equals(e.getKey())) {
                known.remove(e.getKey());
                known.add(i, e.getKey());
                events.add(() -> l.onChildMoved(snapshot, prev));
            }
        }
        r.mChildren = now;
        post(r, events);
    }

    private static Runnable added(Reg r, Map.Entry<String, Object> e, final String prev) {
        final DataSnapshot snapshot = r.mQuery.childSnapshot(e.getKey(), e.getValue());
        final ChildEventListener l = (ChildEventListener) r.mListener;
        return () -> l.onChildAdded(snapshot, prev);
    }

    /** A 20-character key: 8 characters of time, then 12 random ones that count up within one millisecond. */
    static synchronized String pushId() {
        long now = Math.max(System.currentTimeMillis(), sLastPushTime);
        if (now == sLastPushTime) {
            int i = sLastRandom.length - 1;
            while (i > 0 && sLastRandom[i] == 63) sLastRandom[i--] = 0;
            sLastRandom[i]++;
        } else {
            for (int i = 0; i < sLastRandom.length; i++) sLastRandom[i] = RANDOM.nextInt(64);
        }
        sLastPushTime = now;
        char[] id = new char[20];
        for (int i = 7; i >= 0; i--, now /= 64) id[i] = PUSH_CHARS.charAt((int) (now % 64));
        for (int i = 0; i < 12; i++) id[8 + i] = PUSH_CHARS.charAt(sLastRandom[i]);
        return new String(id);
    }

    /** The data only a server writes, from firebase-seed.json at the class path root. */
    private static Object seed() {
        try (InputStream in = FirebaseDatabase.class.getResourceAsStream("/firebase-seed.json")) {
            if (in == null) return null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return Values.normalize(fromJson(new JSONObject(out.toString("UTF-8"))));
        } catch (IOException | JSONException e) {
            throw new DatabaseException("Cannot read firebase-seed.json", e);
        }
    }

    private static Object fromJson(Object v) throws JSONException {
        if (v instanceof JSONObject) {
            JSONObject o = (JSONObject) v;
            Map<String, Object> m = new HashMap<>();
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                m.put(k, fromJson(o.get(k)));
            }
            return m;
        }
        if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            List<Object> l = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) l.add(fromJson(a.get(i)));
            return l;
        }
        return v == JSONObject.NULL ? null : v;
    }
}
