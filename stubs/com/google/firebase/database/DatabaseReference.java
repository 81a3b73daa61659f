// Replacement for the Firebase Realtime Database (a server, not served by the registry): a
// location in the in-memory tree, with writes, push keys and transactions.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes apply at once; listeners and completions are posted to the main looper, completions
 * after the events the write raised. The priority argument is accepted and not stored.
 */
public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(List<String> path) {
        super(Collections.unmodifiableList(path));
    }

    /** path may hold several segments separated by '/'. */
    public DatabaseReference child(String path) {
        return new DatabaseReference(Values.append(mPath, Values.split(path)));
    }

    /** A child with a new key; keys made later sort after it. */
    public DatabaseReference push() {
        return new DatabaseReference(Values.append(mPath, Collections.singletonList(Store.pushId())));
    }

    /** null for the root. */
    public String getKey() {
        return mPath.isEmpty() ? null : mPath.get(mPath.size() - 1);
    }

    @Override
    public DatabaseReference getRef() {
        return this;
    }

    /** Stores value (POJO, map, list or boxed value; null deletes). The task is already complete. */
    public Task<Void> setValue(Object value) {
        setValue(value, (CompletionListener) null);
        return Tasks.forResult(null);
    }

    public void setValue(Object value, CompletionListener listener) {
        write(Collections.singletonMap(mPath, Values.normalize(value)), listener);
    }

    public com.google.firebase.tasks.Task<Void> setValue(Object value, Object priority) {
        setValue(value, (CompletionListener) null);
        return new com.google.firebase.tasks.Task<>(null);
    }

    public void setValue(Object value, Object priority, CompletionListener listener) {
        setValue(value, listener);
    }

    /** Keys are paths relative to this reference ("/a/b/c" or "a"); a null value deletes. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        updateChildren(update, null);
        return Tasks.forResult(null);
    }

    public void updateChildren(Map<String, Object> update, CompletionListener listener) {
        Map<List<String>, Object> writes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            writes.put(Values.append(mPath, Values.split(e.getKey())), Values.normalize(e.getValue()));
        }
        write(writes, listener);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /** Runs doTransaction once, at once, on the current value; onComplete is posted to the main looper. */
    public void runTransaction(Transaction.Handler handler) {
        Store.transaction(this, handler);
    }

    private void write(Map<List<String>, Object> writes, final CompletionListener listener) {
        Store.write(writes);
        if (listener != null) Store.post(() -> listener.onComplete(null, this));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DatabaseReference && ((DatabaseReference) o).mPath.equals(mPath);
    }

    @Override
    public int hashCode() {
        return mPath.hashCode();
    }

    @Override
    public String toString() {
        return "/" + String.join("/", mPath);
    }
}
