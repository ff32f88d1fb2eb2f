package app.collections;

import kotlin.jvm.functions.Function1;

public final class StringUtils {
    private StringUtils() {
    }

    /**
     * Joins the transformed items in iteration order. A null separator means ", ". The mask marks
     * the arguments the caller left at their defaults; only the separator has one here.
     */
    public static String joinToString(Iterable<?> items, CharSequence separator, Function1 transform, int mask) {
        CharSequence glue = separator == null ? ", " : separator;
        StringBuilder joined = new StringBuilder();
        boolean first = true;
        for (Object item : items) {
            if (!first) {
                joined.append(glue);
            }
            first = false;
            joined.append(transform.invoke(item));
        }
        return joined.toString();
    }
}
