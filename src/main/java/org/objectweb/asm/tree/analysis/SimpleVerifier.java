/*
 * Extends BasicVerifier without adding or overriding any members of its own.
 */
package org.objectweb.asm.tree.analysis;

public class SimpleVerifier extends BasicVerifier {

}
