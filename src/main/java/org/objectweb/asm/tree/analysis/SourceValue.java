/*
 * Value made of an int and a Set. Equality compares both, while the hash code uses only the set,
 * which stays consistent with equals.
 */
package org.objectweb.asm.tree.analysis;

import java.util.Set;

public class SourceValue implements Value {

    public int a;

    public Set b;

    @Override
    public boolean equals( final Object value ) {
        if ( !( value instanceof SourceValue ) ) {
            return false;
        }
        SourceValue lSourceValue = ( SourceValue ) value;
        return a == lSourceValue.a && b.equals( lSourceValue.b );
    }

    @Override
    public int hashCode() {
        return b.hashCode();
    }
}
