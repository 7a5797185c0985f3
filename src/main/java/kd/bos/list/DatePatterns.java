/*
 * The date display patterns that show a whole day; DateListColumn allows a header-filter value list
 * only for a column whose pattern is one of them.
 */
package kd.bos.list;

/**
 * Date display patterns whose values a list column can offer as a header-filter value list:
 * patterns that show a whole day, so equal texts mean equal dates.
 */
final class DatePatterns {

    static final String[] PATTERNS = {"yyyy-MM-dd", "yyyy/MM/dd", "yyyy.MM.dd", "yyyyMMdd", "yyyy年MM月dd日",
            "yyyy-M-d", "yyyy/M/d", "yyyy年M月d日", "dd/MM/yyyy", "MM/dd/yyyy", "dd-MM-yyyy", "dd.MM.yyyy"};

    private DatePatterns() {
    }
}
