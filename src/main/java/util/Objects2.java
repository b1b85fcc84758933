/*
 * Combines values into one hash via Arrays.hashCode, where element order changes the result.
 */
package util;

import java.util.Arrays;

public final class Objects2 {

    public static int hash(Object... values) {
        return Arrays.hashCode(values);
    }
}
