package unnamed;

/**
 * 可处理返回键的页面：isFragmentReady 返回 true 表示它已消费了这次返回。
 */
public interface LazyLoadable {
    boolean isFragmentReady();
}
