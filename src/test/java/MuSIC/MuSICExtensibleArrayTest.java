/*
 * Checks that MuSICExtensibleArray.replace can both grow and shrink the stored items, and that
 * removeInvalid drops only the items its predicate rejects, by comparing toArray with the expected
 * contents.
 */
package MuSIC;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** Replacing a span and dropping invalid items keep the stored items and the length in step. */
public class MuSICExtensibleArrayTest {

    private static MuSICExtensibleArray<String> array(String... items) {
        MuSICExtensibleArray<String> a = new MuSICExtensibleArray<>(String.class);
        a.append(items);
        return a;
    }

    @Test
    void replaceAndRemoveInvalidKeepTheRightItems() {
        MuSICExtensibleArray<String> longer = array("a", "b", "c", "d");
        // One item ("b") gives way to three, so the array grows from 4 to 6 items.
        longer.replace(1, 1, new String[] {"x", "y", "z"});
        assertEquals("[a, x, y, z, c, d]", Arrays.toString(longer.toArray()));

        MuSICExtensibleArray<String> shorter = array("a", "b", "c", "d", "e");
        shorter.replace(1, 3, new String[] {"x"});
        assertEquals("[a, x, e]", Arrays.toString(shorter.toArray()));

        MuSICExtensibleArray<String> tail = array("-", "a", "-", "b");
        // The "-" before index 2 stays while the "-" at index 2 goes, so the test expects only
        // items from the given index on to be tested by the predicate.
        tail.removeInvalid(2, item -> !"-".equals(item));
        assertEquals("[-, a, b]", Arrays.toString(tail.toArray()));
    }
}
