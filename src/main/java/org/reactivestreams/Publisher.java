/*
 * Declares a single method, g, that accepts a Subscriber.
 */
package org.reactivestreams;

public interface Publisher<T> {
  public void g(Subscriber s);
}
