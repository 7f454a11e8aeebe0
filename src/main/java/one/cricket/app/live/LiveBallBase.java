/*
 * Declares an empty abstract class with no members, usable only through subclasses.
 */
package one.cricket.app.live;

public abstract class LiveBallBase {
}
