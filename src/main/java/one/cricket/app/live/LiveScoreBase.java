/*
 * Declares a memberless abstract class that cannot be instantiated on its own.
 */
package one.cricket.app.live;

public abstract class LiveScoreBase {
}
