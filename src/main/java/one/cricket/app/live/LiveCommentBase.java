/*
 * Declares an empty abstract class; it holds no state and defines no behaviour.
 */
package one.cricket.app.live;

public abstract class LiveCommentBase {
}
