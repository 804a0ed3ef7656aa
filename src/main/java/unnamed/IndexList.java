/*
 * Keeps objects in insertion order in an array that grows on demand; size counts the stored items,
 * and contains compares by identity, not equals.
 */
package unnamed;

// a growing list of objects with a public size
public final class IndexList {
    public int size;
    private Object[] items;

    public IndexList(int capacity) {
        items = new Object[capacity];
    }

    public void add(Object item) {
        if (size == items.length) {
            // Growing to size * 2 + 1 also works from a capacity of 0: 0 becomes 1, then 3, then
            // 7.
            Object[] bigger = new Object[size * 2 + 1];
            System.arraycopy(items, 0, bigger, 0, size);
            items = bigger;
        }
        items[size++] = item;
    }

    public Object get(int index) {
        return items[index];
    }

    public boolean contains(Object item) {
        for (int i = 0; i < size; i++) {
            if (items[i] == item) {
                return true;
            }
        }
        return false;
    }

    public void clear() {
        // Nulling the used slots drops the references while keeping the array for reuse.
        for (int i = 0; i < size; i++) {
            items[i] = null;
        }
        size = 0;
    }
}
