/*
 * Empty abstract base type with no members, state or behavior.
 */
package com.dordelor.ads;

public abstract class AbstractAdBase {
}
