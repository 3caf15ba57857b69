/*
 * A growable list of T backed by a T[] created through reflection from the stored class, so copies
 * and toArray keep the element type. length counts slots in use and items.length is the capacity.
 * Inserts, deletes and replace move the tail with shiftRight and shiftLeft, which also adjust
 * length, and growth allocates a larger array. get and the iterator treat a null slot as invalid,
 * so iteration ends at the first stored null. delete by object, indexOf and contains compare by
 * reference.
 */
package MuSIC;

import SequenceEditorPanels.ExtensibleArrayValidator;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Objects;
import java.util.function.Consumer;

public class MuSICExtensibleArray<T> implements Iterable<T> {
	public static final int BUFFERSIZE = 250;
	protected int length = 0;
        /**
         * Capacity is items.length; only indices below length hold live entries.
         */
        T[] items;
	private Class<T> arrayClass;

	public int size() { return length; }
	public boolean isEmpty() { return length == 0; }

	@Override
	public MuSICExtensibleArray<T> clone() {
            MuSICExtensibleArray<T> clone = new MuSICExtensibleArray<>(arrayClass);
		clone.length = length;
		if (length > 0) {
                    clone.items = (T[]) Array.newInstance(arrayClass, length);
                    System.arraycopy(items, 0, clone.items, 0, length);
		}
		return clone;
	}
	/**
	 * Same copying as clone, but into this instance; an empty source resets to a fresh BUFFERSIZE
	 * array.
	 */
	public void copyFrom(MuSICExtensibleArray<T> src) {
		length = src.length;
		if (length > 0) {
                    @SuppressWarnings("unchecked")
                    T[] newArray = (T[]) Array.newInstance(arrayClass, length);
                    items = newArray;
                    System.arraycopy(src.items, 0, items, 0, length);
		} else {
                    @SuppressWarnings("unchecked") 
                    T[] newArray = (T[]) Array.newInstance(arrayClass, BUFFERSIZE);
                    items = newArray;
		}
	}

	public MuSICExtensibleArray(Class<T> arrayClass) {
            this.arrayClass = arrayClass;
            @SuppressWarnings("unchecked") 
            T[] newArray = (T[]) Array.newInstance(arrayClass, BUFFERSIZE);
            items = newArray;
	}
	public void clear() {
            @SuppressWarnings("unchecked") 
            T[] newArray = (T[]) Array.newInstance(arrayClass, BUFFERSIZE);
            items = newArray;
            length = 0;
	}

	public boolean append(T item) {
		// Grows when length+1 reaches capacity, keeping a spare slot: at 250 slots the append made
		// with length 249 first grows to 500.
		if (length + 1 >= items.length)
                    incArray(BUFFERSIZE);
		items[length] = item;
		length++;
		return true;
	}

	public boolean append(T... item) {
		// Grows by BUFFERSIZE plus the batch size, enough for the whole batch in one step.
		if ((length + item.length) >= items.length)
                    incArray(BUFFERSIZE + item.length);
		System.arraycopy(item, 0, items, length, item.length);
		length += item.length;
		return true;
	}

	public boolean insert(T item, int index) {
		// Appends when empty or at the end; otherwise shiftRight opens a null slot at index for
		// the item.
		if (length == 0 || index == length) 
                    return append(item);

		shiftRight(index,1);
		items[index] = item;
		return true;
	}

	public boolean delete(Object obj){
		// Matches by reference, not equals, scanning the whole capacity.
		for (int x=0;x<items.length;x++) {
			if (items[x] == obj) 
                            return delete(x);
		}
		return false;
	}

	public boolean delete(int index) {
		if (!isIndexValidToDelete(index)) return false;
		// Shifting the tail from index+1 left by one overwrites the deleted slot.
		shiftLeft(index+1,1);
		return true;
	}

	public boolean delete(int start, int stop) {
		if (!isIndexValidToDelete(start, stop)) return false;
		// Both bounds are inclusive: delete(2, 4) shifts the tail from 5 left by 3.
		shiftLeft(stop + 1,stop -start + 1);
		return true;
	}

	public T get(int index){
		// Returns null for an index outside the capacity or a null slot, without throwing.
		return isIndexValid(index) ? items[index] : null;
	}

	/**
	 * Overwrites replacedLength entries from replaceStart with the replacement, moving the tail by
	 * the length difference. With length 5, replace(1, 2, [a, b, c]) shifts right by 1 and writes
	 * a, b, c at 1 to 3, giving [0, a, b, c, 3, 4] and length 6.
	 */
	public boolean replace(int replaceStart, int replacedLength, T[] replacementArray) {
		if (replacementArray == null || replacementArray.length == 0) return false; //  use delete instead
		int lenChange = replacementArray.length - replacedLength;
		// The shifts change length themselves; only a replace at or past the end adds lenChange.
		if (replaceStart < length && lenChange > 0) {
                    if (!shiftRight(replaceStart, lenChange))
                        return false;
		} else if (replaceStart < length && lenChange < 0) {
                    shiftLeft(replaceStart + replacedLength, -lenChange);
		} else {
                    // A replace starting at or past length, or one with no length change, adjusts
                    // length directly, growing capacity first when needed.
                    if ( (length  + lenChange) >= items.length)
                        incArray(lenChange + BUFFERSIZE);
                    length += lenChange;
		}
		int wIndex = replaceStart;
		for(T obj:replacementArray){
                    items[wIndex]= obj;
                    wIndex ++;
		}
		return true;
	}
	boolean isIndexValid(int index){
		// The bounds check is against capacity rather than length, and a null slot also counts as
		// invalid.
		return !isEmpty() && index > -1 && index < items.length && items[index] != null;
	}
	boolean isIndexValidToDelete(int index){
		return length > 0 && index >= 0 && index < length && items != null && items[index] != null;
	}
	boolean isIndexValidToDelete(int start, int stop){
		// Both start and stop must lie inside length and hold non-null entries.
		return length > 0 && start >= 0 && start < length && items != null && items[start] != null &&
			stop >= 0 && stop < length && items[stop] != null;
	}

	public boolean insert(int index, T[] objects) {
		if (objects == null || objects.length == 0) return false;
		// shiftRight opens objects.length null slots at index and raises length; the objects are
		// then copied in.
		if (!shiftRight(index, objects.length)) return false;
		System.arraycopy(objects, 0, items, index, objects.length);
		return true;
	}

	/**
	 * When capacity exceeds length+shiftCount the tail moves in place and the opened slots are
	 * nulled; otherwise a new array larger by shiftCount is built with the gap left null. A zero
	 * count returns false with nothing moved.
	 */
	protected boolean shiftRight(int index, int shiftCount) {
		if (shiftCount == 0)
					return false;
		int newStart = index + shiftCount;
		if (items.length > (length + shiftCount)) {
				if (length > 0)
                    System.arraycopy(items, index, items, newStart, length - index);
				for (int x = index; x < newStart; x++)
						items[x] = null;
		} else {
				@SuppressWarnings("unchecked")
				T[] tmp= (T[])Array.newInstance(arrayClass, items.length + shiftCount);
				if (length > 0) {
                    System.arraycopy(items, 0, tmp, 0, index);
                    System.arraycopy(items, index, tmp, newStart, length - index);
				}

				items=tmp;
		}
		length += shiftCount;
		return true;
	}
        // rotates the array so that the nth element becomes the first element, conversely (n-1)th element becomes the last element,
	public boolean rotateTo(int index){
            // index must be 1 to length-1; [a, b, c, d] with rotateTo(1) becomes [b, c, d, a] in a
            // new array of the same capacity.
            if (index < 1 || index > (length -1)) return false;
            @SuppressWarnings("unchecked")
            T[] tmp = (T[])Array.newInstance(arrayClass, items.length);
            System.arraycopy(items, index, tmp, 0, length - index);
            System.arraycopy(items, 0, tmp, length - index, index);
            items= tmp;
            return true;
        }
	/**
	 * index is the first entry that moves; entries from index to length move down by shiftCount
	 * and the last shiftCount slots are nulled, so index must be at least shiftCount.
	 */
	protected boolean shiftLeft(int index, int shiftCount) {
		if (shiftCount == 0) return false;
		int newStop = length - shiftCount;
                System.arraycopy(items, index, items, index - shiftCount, length - index);
		for (int x = newStop; x < length; x++)
                    items[x] = null;
		length -= shiftCount;
		return true;
	}

	/**
	 * Copies every slot, live or not, into an array larger by addedLength.
	 */
	protected void incArray(int addedLength) {
            @SuppressWarnings("unchecked") 
            T[] tmp = (T[])Array.newInstance(arrayClass, items.length+ addedLength);
            System.arraycopy(items, 0, tmp, 0, items.length);
            items= tmp;
	}
	@SuppressWarnings("unchecked")
	public static <T,U> T[] copyOf(U[] original, int newLength, Class<? extends T[]> newType) {
             T[] copy = ((Object)newType == (Object)Object[].class)
                 ? (T[]) new Object[newLength]
                 : (T[]) Array.newInstance(newType.getComponentType(), newLength);
             System.arraycopy(original, 0, copy, 0, Math.min(original.length, newLength));
        return copy;
    }
	public void sort(Comparator c){
            sort(c, 0);
        }

	@SuppressWarnings("unchecked")
	public void sort(Comparator c, int first){
            sort(c, first, length);
        }

	@SuppressWarnings("unchecked")
	public void sort(Comparator c, int first, int last){
		// Sorts the span [first, last) with Arrays.sort, which is stable for objects; fewer than
		// two entries or an empty or out-of-range span does nothing.
		if (length < 2 || first < 0 || last > length || first >= last)
				return;
		Arrays.sort(items, first, last, c);
	}
        public void removeInvalid(ExtensibleArrayValidator validator){
            removeInvalid(0, validator);
        }
	public void removeInvalid(int startIndex, ExtensibleArrayValidator validator){
		// startIndex equal to length is accepted and removes nothing, and entries before
		// startIndex are never examined. [a, x, b] with x rejected becomes [a, b] with the third
		// slot nulled.
		if (startIndex < 0 || startIndex > length || length == 0) return;
		// Compacts in place from startIndex and keeps the survivors in order. Nulls and items the validator
		// rejects are dropped, and their slots are cleared.
		int wIndex = startIndex;
		for (int rIndex=startIndex;rIndex<length;rIndex++) {
			if (items[rIndex] == null || !validator.isValid(items[rIndex])) {
				items[rIndex] = null;
				continue;
			}
			if (rIndex > wIndex) {
				items[wIndex] = items[rIndex];
				items[rIndex] = null;
			}
			wIndex++;
		}

		length = wIndex;
	}

        public boolean contains(T obj) {
            return indexOf(obj) > -1;
        }

        public int indexOf(T obj){
            for (int x=0;x<length;x++) {
                    if (items[x] == obj)
                            return x;
            }
            return - 1;
        }

	public synchronized T[] toArray() {
            // Arrays.copyOf keeps the runtime type of items and trims the copy to length.
            return java.util.Arrays.copyOf(items, length);
	}


	@Override
	public Iterator<T>  iterator(){
		return new Itr();
	}

	private class Itr implements Iterator<T> {
            /**
             * index is the position last returned, -1 before the first call.
             */
            int index = -1;
            @Override
            public boolean hasNext() {
                return isIndexValid(index + 1);
            }

            @Override
            public T next() {
                // An exhausted iterator returns null instead of throwing.
                if (!hasNext())
                    return null;
                index++;
                return items[index];
            }
            @Override
            public void remove() {
                // Stepping index back after a delete makes the next call return the entry that
                // moved into the removed slot.
                if (index >= 0 && index < length && delete(index))
                    index--;
            }
            @Override
            public void forEachRemaining(Consumer<? super T> action) {
                int cursor = index;
                Objects.requireNonNull(action);
                while (isIndexValid(cursor + 1)) {
                    action.accept(items[++cursor]);
                }
                // Saving the cursor lets a later next continue after the last visited entry.
                index = cursor;
            }
	}
	@Override
	public String toString() {
            // Object's identity string followed by the live count.
            return super.toString() + ", size: " + length;
	}
}
