package BinaryTrees;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Keyed list: items are found by a case-sensitive string key and iterated in insertion order, or
 * in the order of the last sort. Adding under an existing key replaces that item in place.
 */
public class BinaryChain<T> implements Iterable<T> {

    private static class Entry<T> {
        final String key;
        T item;

        Entry(String key, T item) {
            this.key = key;
            this.item = item;
        }
    }

    private final ArrayList<Entry<T>> list = new ArrayList<>();
    private final HashMap<String, Entry<T>> map = new HashMap<>();

    public BinaryChain() {
    }

    /**
     * Adds the item under its toString() key.
     */
    public void add(T item) {
        add(item, String.valueOf(item));
    }

    /**
     * Adds the item under the key. An item already stored under the key is replaced and the new
     * one keeps its position.
     */
    public void add(T item, String key) {
        Entry<T> entry = map.get(key);
        if (entry != null) {
            entry.item = item;
        } else {
            entry = new Entry<>(key, item);
            map.put(key, entry);
            list.add(entry);
        }
    }

    /**
     * Adds the item only when the key is not used yet. Returns whether it was added.
     */
    public boolean addIfAbsent(T item, String key) {
        if (map.containsKey(key)) {
            return false;
        }
        add(item, key);
        return true;
    }

    /**
     * Returns the item stored under the key, or null.
     */
    public T get(String key) {
        Entry<T> entry = map.get(key);
        return entry == null ? null : entry.item;
    }

    public boolean containsKey(String key) {
        return map.containsKey(key);
    }

    public void clear() {
        list.clear();
        map.clear();
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }

    public int size() {
        return list.size();
    }

    /**
     * Sorts the items; iteration follows the new order.
     */
    public void sort(Comparator<? super T> comparator) {
        list.sort((a, b) -> comparator.compare(a.item, b.item));
    }

    @Override
    public Iterator<T> iterator() {
        final Iterator<Entry<T>> it = list.iterator();
        return new Iterator<T>() {
            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public T next() {
                return it.next().item;
            }
        };
    }
}
