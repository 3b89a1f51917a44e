package sh.jx.sh.b;

/**
 * 以键标识、带默认值的解码选项, 只在内存中使用
 */
public final class jw<T> {
    private final String key;
    private final T defaultValue;

    private jw(String key, T defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public static <T> jw<T> sh(String key, T defaultValue) {
        return new jw<T>(key, defaultValue);
    }
}
