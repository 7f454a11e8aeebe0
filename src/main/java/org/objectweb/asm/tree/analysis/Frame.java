package org.objectweb.asm.tree.analysis;

/**
 * Locals and stack share one array: locals fill a[0..b), and stack slot i sits at a[b + i].
 */
public class Frame<V extends Value> {

    /** The values of the local variables, followed by the values of the operand stack. */
    private Value[] a;

    /** The number of elements in {@code a} that contain local variables. */
    private int b;

    /** The number of elements in {@code a} that contain the stack. */
    private int c;

    /**
     * Returns the value of the given local variable.
     *
     * @param pInt a local variable index.
     * @return the value of the given local variable.
     * @throws IndexOutOfBoundsException if the variable does not exist.
     */
    public Value a( final int pInt ) {
        // Only the upper bound is checked here; a negative index fails in the array access
        // instead.
        if ( pInt >= b ) {
            throw new IndexOutOfBoundsException( "Trying to get an inexistant local variable " + pInt );
        }
        return a[ pInt ];
    }

    /**
     * Returns the number of local variables in this frame.
     *
     * @return the number of local variables in this frame.
     */
    public int b() {
        return b;
    }

    /**
     * Returns the value of the given operand stack slot.
     *
     * @param pInt the index of an operand stack slot.
     * @return the value of the given operand stack slot.
     */
    public Value c( final int pInt ) {
        // With 3 locals, stack slot 0 is read from a[3] and slot 1 from a[4].
        return a[ b + pInt ];
    }

    /**
     * Returns the number of values in the operand stack of this frame.
     *
     * @return the number of values in the operand stack of this frame.
     */
    public int d() {
        return c;
    }

    /**
     * Returns a string representation of this frame.
     *
     * @return a string representation of this frame.
     */
    @Override
    public String toString() {
        StringBuilder lBuilder = new StringBuilder();
        int i;
        for ( i = 0; i < b(); ++i ) {
            lBuilder.append( a( i ) );
        }
        // A single space separates the locals from the stack; each value is appended through its
        // own toString.
        lBuilder.append( ' ' );
        for ( i = 0; i < d(); ++i ) {
            lBuilder.append( c( i ).toString() );
        }
        return lBuilder.toString();
    }
}
