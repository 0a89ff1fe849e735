// Stand-in for BoundedList: a list that refuses to grow past its maximum length.
package org.apache.kafka.server.mutable;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class BoundedList<E> extends AbstractList<E> {
    private final int maxLength;
    private final List<E> underlying = new ArrayList<>();

    private BoundedList(int maxLength) {
        this.maxLength = maxLength;
    }

    public static <E> BoundedList<E> newArrayBacked(int maxLength) {
        return new BoundedList<>(maxLength);
    }

    @Override
    public E get(int index) {
        return underlying.get(index);
    }

    @Override
    public int size() {
        return underlying.size();
    }

    @Override
    public void add(int index, E element) {
        // A full list throws IllegalStateException here, unlike Kafka's BoundedList, which throws
        // BoundedListTooLongException.
        if (underlying.size() >= maxLength) {
            throw new IllegalStateException("The list is at its maximum length " + maxLength);
        }
        underlying.add(index, element);
    }
}
