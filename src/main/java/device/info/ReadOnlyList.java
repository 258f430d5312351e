/*
 * A List wrapper that stores Collections.unmodifiableList over the given list and forwards each of
 * its List methods to that view. Reads see the backing list, and mutating calls throw
 * UnsupportedOperationException from the view. The view is not a copy, so changes made through the
 * original list stay visible here. The class declares RandomAccess whatever the backing list is.
 */
package device.info;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

public final class ReadOnlyList<E> implements List<E>, RandomAccess {
    public final List<E> delegate;

    public ReadOnlyList(List<E> delegate) {
        // Collections.unmodifiableList throws NullPointerException for a null argument.
        this.delegate = Collections.unmodifiableList(delegate);
    }

    public static <E> ReadOnlyList<E> wrap(List<E> delegate) {
        return new ReadOnlyList<>(delegate);
    }

    @SafeVarargs
    public static <E> ReadOnlyList<E> of(E ... items) {
        // Arrays.asList is backed by the varargs array, so a caller who passes and keeps an array
        // can still change elements seen here.
        return new ReadOnlyList<>(Arrays.asList(items));
    }

    @Override
    public int size() {
        return delegate.size();
    }

    @Override
    public boolean isEmpty() {
        return delegate.isEmpty();
    }

    @Override
    public boolean contains(Object o) {
        return delegate.contains(o);
    }

    @Override
    public Iterator<E> iterator() {
        return delegate.iterator();
    }

    @Override
    public Object[] toArray() {
        return delegate.toArray();
    }

    @Override
    public <T> T[] toArray(T[] a) {
        return delegate.toArray(a);
    }

    @Override
    public boolean add(E e) {
        // Mutators such as this reach the unmodifiable view, which throws
        // UnsupportedOperationException instead of changing anything.
        return delegate.add(e);
    }

    @Override
    public boolean remove(Object o) {
        return delegate.remove(o);
    }

    @Override
    public boolean containsAll(Collection<?> c) {
        return delegate.containsAll(c);
    }

    @Override
    public boolean addAll(Collection<? extends E> c) {
        return delegate.addAll(c);
    }

    @Override
    public boolean addAll(int index, Collection<? extends E> c) {
        return delegate.addAll(index, c);
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        return delegate.removeAll(c);
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        return delegate.retainAll(c);
    }

    @Override
    public void clear() {
        delegate.clear();
    }

    /**
     * Delegating to the view makes this equal to any List with the same elements in the same
     * order, and hashCode agrees, as the List contract requires.
     */
    public boolean equals(Object o) {
        return delegate.equals(o);
    }

    @Override
    public int hashCode() {
        return delegate.hashCode();
    }

    @Override
    public E get(int index) {
        return delegate.get(index);
    }

    @Override
    public E set(int index, E element) {
        // set, add at an index and remove at an index all throw UnsupportedOperationException from
        // the view.
        return delegate.set(index, element);
    }

    @Override
    public void add(int index, E element) {
        delegate.add(index, element);
    }

    @Override
    public E remove(int index) {
        return delegate.remove(index);
    }

    @Override
    public int indexOf(Object o) {
        return delegate.indexOf(o);
    }

    @Override
    public int lastIndexOf(Object o) {
        return delegate.lastIndexOf(o);
    }

    @Override
    public ListIterator<E> listIterator() {
        // Iterators from the view reject remove, set and add, so the list cannot be changed
        // through them either.
        return delegate.listIterator();
    }

    @Override
    public ListIterator<E> listIterator(int index) {
        return delegate.listIterator(index);
    }

    @Override
    public List<E> subList(int fromIndex, int toIndex) {
        // Returns the view's own sublist, which is itself unmodifiable but is not a ReadOnlyList.
        return delegate.subList(fromIndex, toIndex);
    }
}
