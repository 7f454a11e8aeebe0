package org.objectweb.asm.tree.analysis;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Holds at most two elements in fields a and b; null marks an empty slot, so null cannot be an
 * element.
 */
final class SmallSet<T> extends AbstractSet<T> {

    /**
     * The first value contained in this set. May be {@code null}.
     */
    private Object a;

    /**
     * The second value contained in this set. May be {@code null}.
     */
    private Object b;

    @Override
    public Iterator iterator() {
        return new IteratorImpl( a, b );
    }

    @Override
    public int size() {
        // Relies on b being null whenever a is; a non-null b with a null a counts as empty.
        return a == null ? 0 : b == null ? 1 : 2;
    }

    static class IteratorImpl<T> implements Iterator<T> {

        /**
         * The next value to be returned by {@link #next}, or {@code null} if there is no next value.
         */
        private Object a;

        /**
         * The value that will become {@code a} once {@code a} is returned.
         */
        private Object b;

        IteratorImpl( final Object first, final Object second ) {
            a = first;
            b = second;
        }

        @Override
        public boolean hasNext() {
            return a != null;
        }

        @Override
        @SuppressWarnings("unchecked")
        public T next() {
            if ( a == null ) {
                throw new NoSuchElementException();
            }
            Object lHead = a;
            // Moving b into a and clearing b ends iteration after at most two calls to next.
            a = b;
            b = null;
            return ( T ) lHead;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
}
