/*
 * Empty abstract class that adds no state or behaviour to its subclasses.
 */
package one.cricket.app.live;

public abstract class LiveItemBase {
}
