/*
 * Declares j, which takes a long count, and cancel.
 */
package org.reactivestreams;

public interface Subscription {
  public void j(long n);
  public void cancel();
}
