/*
 * Empty abstract class; it declares no members and adds no behaviour.
 */
package one.cricket.app;

public abstract class AbstractMarker{
}
