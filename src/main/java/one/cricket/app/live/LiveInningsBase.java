/*
 * Declares an abstract class with no fields or methods, so it cannot be instantiated directly.
 */
package one.cricket.app.live;

public abstract class LiveInningsBase {
    }
