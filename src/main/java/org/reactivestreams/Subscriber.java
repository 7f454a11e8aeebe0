/*
 * Declares callbacks for a Subscription, for items, for an error and for completion.
 */
package org.reactivestreams;

public interface Subscriber<T> {
  public void e(Subscription s);
  public void a(Object t);
  public void onError(Throwable t);
  public void onComplete();
}
