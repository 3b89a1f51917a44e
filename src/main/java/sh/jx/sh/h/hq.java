package sh.jx.sh.h;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class hq {

    /** 集合的副本 (ArrayList), 遍历时可安全地增删原集合 */
    public static <T> List<T> sh(Collection<T> other) {
        return new ArrayList<T>(other);
    }

    private hq() {
    }
}
