/*
 * Declares an empty abstract generic base, parameterized by a Value subtype.
 */
package org.objectweb.asm.tree.analysis;

public abstract class Interpreter<V extends Value> {

}
