/*
 * Binder that returns the service object directly from getService, usable only by clients running
 * in the service's own process.
 */
package com.ixtevia.DjDanceMonkey;

import android.os.Binder;

/**
 * Hands a bound client in the same process the service itself.
 */
public class LocalBinder<T> extends Binder {
    private final T service;

    public LocalBinder(T service) {
        this.service = service;
    }

    public T getService() {
        return service;
    }
}
