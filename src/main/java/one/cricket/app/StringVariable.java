/*
 * A public class that declares no fields, methods or constructors.
 */
package one.cricket.app;

public class StringVariable {
}
