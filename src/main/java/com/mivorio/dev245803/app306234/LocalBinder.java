/*
 * Wraps a service object so a client bound in the same process can call it directly through
 * getService.
 */
package com.mivorio.dev245803.app306234;

import android.os.Binder;

/**
 * Hands a caller bound in this process the service itself.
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
