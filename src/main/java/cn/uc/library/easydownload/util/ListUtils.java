package cn.uc.library.easydownload.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class ListUtils {

    private ListUtils() {
    }

    /** The elements of a collection or array that are of the type; null gives an empty list. */
    public static <T> List<T> toList(Object source, Class<T> type) {
        List<T> list = new ArrayList<>();
        if (source instanceof Collection) {
            for (Object item : (Collection<?>) source) {
                if (type.isInstance(item)) {
                    list.add(type.cast(item));
                }
            }
        } else if (source instanceof Object[]) {
            for (Object item : (Object[]) source) {
                if (type.isInstance(item)) {
                    list.add(type.cast(item));
                }
            }
        }
        return list;
    }
}
