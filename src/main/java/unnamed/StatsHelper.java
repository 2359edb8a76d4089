package unnamed;

/**
 * 统计（MyApplication中只有字段，没有调用）
 */
public class StatsHelper {
}
