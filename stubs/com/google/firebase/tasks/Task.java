// Replacement for com.google.firebase.tasks.Task of the Firebase server SDK (not served by the
// registry): geofire-common 2.3.1 was built against it as the return type of
// DatabaseReference.setValue(Object, Object). Always complete.
package com.google.firebase.tasks;

public class Task<T> {
    private final T mResult;

    public Task(T result) {
        mResult = result;
    }

    public boolean isComplete() {
        return true;
    }

    public boolean isSuccessful() {
        return true;
    }

    public T getResult() {
        return mResult;
    }
}
