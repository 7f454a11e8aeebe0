/*
 * Empty abstract class, usable only as a shared supertype for subclasses.
 */
package one.cricket.app.live;

public abstract class LiveStateBase {
}
