/*
 * Empty abstract base type with no members or behaviour of its own.
 */
package one.cricket.app.live;

public abstract class AbstractLiveItemA {
}
