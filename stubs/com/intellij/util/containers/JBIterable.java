// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.util.containers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class JBIterable<E> implements Iterable<E> {
    private final Iterable<? extends E> source;

    protected JBIterable(Iterable<? extends E> source) {
        this.source = source;
    }

    public static <E> JBIterable<E> from(Iterable<? extends E> iterable) {
        return new JBIterable<>(iterable == null ? Collections.emptyList() : iterable);
    }

    @SafeVarargs
    public static <E> JBIterable<E> of(E... elements) {
        return from(Arrays.asList(elements));
    }

    public static <E> JBIterable<E> empty() {
        return from(Collections.emptyList());
    }

    @Override
    @SuppressWarnings("unchecked")
    public Iterator<E> iterator() {
        return (Iterator<E>) source.iterator();
    }

    public int size() {
        int count = 0;
        for (E ignored : this) count++;
        return count;
    }

    public boolean isEmpty() {
        return !iterator().hasNext();
    }

    public E first() {
        Iterator<E> iterator = iterator();
        return iterator.hasNext() ? iterator.next() : null;
    }

    /**
     * This stub gives a modifiable ArrayList, whereas the platform's toList returns an
     * unmodifiable copy.
     */
    public List<E> toList() {
        List<E> list = new ArrayList<>();
        for (E e : this) list.add(e);
        return list;
    }
}
