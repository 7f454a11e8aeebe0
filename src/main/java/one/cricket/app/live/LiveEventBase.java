/*
 * Empty abstract class: a common supertype with no fields or methods.
 */
package one.cricket.app.live;

public abstract class LiveEventBase {
}
