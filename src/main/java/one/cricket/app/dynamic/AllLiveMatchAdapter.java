/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package one.cricket.app.dynamic;

public class AllLiveMatchAdapter {
}
