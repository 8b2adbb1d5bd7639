package util;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A growing list with a public size field.
 */
public class ObjectList<T> {
    public int size = 0;
    private final ArrayList<T> items = new ArrayList<T>();

    public void add(T item) {
        items.add(item);
        size++;
    }

    public T get(int index) {
        return items.get(index);
    }

    public Iterator<T> iterator() {
        return items.iterator();
    }
}
