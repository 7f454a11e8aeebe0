/*
 * Declares an abstract class with an empty body that adds no state or methods.
 */
package one.cricket.app.live;

public abstract class LiveOverBase {
   }
