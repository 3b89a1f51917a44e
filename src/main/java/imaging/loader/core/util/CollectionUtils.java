package imaging.loader.core.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class CollectionUtils {

    /** 集合的副本, 遍历时可安全地增删原集合 */
    public static <T> List<T> snapshot(Collection<T> other) {
        return new ArrayList<T>(other);
    }

    private CollectionUtils() {
    }
}
