package app.collections;

import java.util.Arrays;
import java.util.List;

public final class ListUtils {
    private ListUtils() {
    }

    /**
     * A fixed-size list of the items, in array order.
     */
    public static List listOf(Object[] items) {
        return Arrays.asList(items);
    }
}
