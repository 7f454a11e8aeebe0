/*
 * Declares an empty abstract class that only a concrete subclass can bring into use.
 */
package one.cricket.app.live;

public abstract class LiveMatchBase {
}
