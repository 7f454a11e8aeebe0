/*
 * Represents an analysis value by a single Type, or by none. Equality and hashing follow that
 * type, and shared constants cover common cases with short toString codes.
 */
package org.objectweb.asm.tree.analysis;

import org.objectweb.asm.Type;

/**
 * A {@link Value} that is represented by its type.
 */
public class BasicValue implements Value {

    /**
     * Holds a null type, so equals matches it only with other null-typed values and toString
     * prints ".".
     */
    public static final BasicValue b = new BasicValue(null);

    public static final BasicValue c = new BasicValue(Type.j);

    public static final BasicValue d = new BasicValue(Type.k);

    public static final BasicValue e = new BasicValue(Type.l);

    public static final BasicValue f = new BasicValue(Type.m);

    public static final BasicValue g = new BasicValue(Type.b("java/lang/Object"));

    public static final BasicValue h = new BasicValue(Type.e);

    /**
     * The type of this basic value.
     */
    private final Type a;

    /**
     * Constructs a new {@link BasicValue}.
     *
     * @param type the type of this basic value.
     */
    public BasicValue( final Type type ) {
        this.a = type;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals( final Object value ) {
        if ( value == this ) {
            return true;
        }
        else if ( value instanceof BasicValue ) {
            // A null type equals only another null type, and this branch avoids calling a method
            // on null.
            if ( a == null ) {
                return ( ( BasicValue ) value ).a == null;
            }
            else {
                return a.equals( ( ( BasicValue ) value ).a );
            }
        }
        else {
            return false;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // A null type hashes to 0, which matches the null branch of equals.
        return a == null ? 0 : a.hashCode();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // Identity, not equals, selects the codes, so a new BasicValue wrapping Type.e still falls
        // through to a.a().
        if ( this == b ) {
            return ".";
        }
        else if ( this == h ) {
            return "A";
        }
        else if ( this == g ) {
            return "R";
        }
        else {
            return a.a();
        }
    }
}
