/*
 * Stand-in for HMS Core's client SDK (HMS Core, the vendor's service app, cannot be had here).
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of an HMS Core call. A listener added after completion runs at once.
 */
public class Task<T> {
    /**
     * This stub keeps its result only for listeners and has no getResult, isSuccessful or
     * isComplete, which HMS Core's Task offers.
     */
    private final List<OnSuccessListener<T>> successListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();
    private boolean complete;
    private T result;
    private Exception exception;

    synchronized void complete(T result, Exception exception) {
        this.complete = true;
        this.result = result;
        this.exception = exception;
        for (OnSuccessListener<T> listener : successListeners) {
            notifySuccess(listener);
        }
        for (OnFailureListener listener : failureListeners) {
            notifyFailure(listener);
        }
    }

    public synchronized Task<T> addOnSuccessListener(OnSuccessListener<T> listener) {
        if (complete) {
            notifySuccess(listener);
        } else {
            successListeners.add(listener);
        }
        return this;
    }

    public synchronized Task<T> addOnFailureListener(OnFailureListener listener) {
        if (complete) {
            notifyFailure(listener);
        } else {
            failureListeners.add(listener);
        }
        return this;
    }

    private void notifySuccess(OnSuccessListener<T> listener) {
        if (exception == null) {
            listener.onSuccess(result);
        }
    }

    private void notifyFailure(OnFailureListener listener) {
        if (exception != null) {
            listener.onFailure(exception);
        }
    }
}
