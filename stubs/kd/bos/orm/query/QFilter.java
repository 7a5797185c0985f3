// Stand-in for the platform's query filter: property, compare operator and value, with and/or nesting, evaluated against in-memory rows.
package kd.bos.orm.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.RowValues;

public class QFilter implements Serializable {
    private static final String FTLIKE = "ftlike";

    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    /**
     * The mode flag is ignored here. The filter is tested as a case-insensitive substring match of
     * each value against each listed field, not as the platform's full-text search.
     */
    public static QFilter ftlike(boolean mode, String[] values, String[] fields) {
        return new QFilter(String.join(",", fields), FTLIKE, values.clone());
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[]{"and", filter});
        return this;
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[]{"or", filter});
        return this;
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public boolean test(DynamicObject row) {
        boolean result = testSelf(row);
        for (Object[] nest : nests) {
            QFilter filter = (QFilter) nest[1];
            if ("and".equals(nest[0])) {
                result = result && (filter == null || filter.test(row));
            } else {
                result = result || (filter != null && filter.test(row));
            }
        }
        return result;
    }

    private boolean testSelf(DynamicObject row) {
        String op = cp == null ? "=" : cp.trim().replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
        if (FTLIKE.equals(op)) {
            return testFtlike(row);
        }
        Object actual = RowValues.read(row, property);
        switch (op) {
            case "is null":
                return actual == null;
            case "is not null":
                return actual != null;
            default:
                break;
        }
        if (actual == null) {
            return false;
        }
        switch (op) {
            case "=":
                return RowValues.equal(actual, value);
            case "<>":
            case "!=":
                return value != null && !RowValues.equal(actual, value);
            case ">":
                return value != null && RowValues.compare(actual, value) > 0;
            case ">=":
                return value != null && RowValues.compare(actual, value) >= 0;
            case "<":
                return value != null && RowValues.compare(actual, value) < 0;
            case "<=":
                return value != null && RowValues.compare(actual, value) <= 0;
            case "in":
                return in(actual);
            case "not in":
                return !in(actual);
            case "like":
                return value != null && like(actual.toString(), value.toString(), false);
            case "not like":
                return value != null && !like(actual.toString(), value.toString(), false);
            default:
                throw new IllegalArgumentException("Unsupported compare operator: " + cp);
        }
    }

    private boolean in(Object actual) {
        for (Object item : RowValues.toList(value)) {
            if (RowValues.equal(actual, item)) {
                return true;
            }
        }
        return false;
    }

    private boolean testFtlike(DynamicObject row) {
        List<Object> values = Arrays.asList((Object[]) value);
        for (String field : property.split(",")) {
            Object actual = RowValues.read(row, field.trim());
            if (actual == null) {
                continue;
            }
            for (Object v : values) {
                if (v != null && like(actual.toString(), "%" + v + "%", true)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean like(String text, String pattern, boolean ignoreCase) {
        StringBuilder regex = new StringBuilder();
        StringBuilder literal = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            if (c == '%' || c == '_') {
                if (literal.length() > 0) {
                    regex.append(Pattern.quote(literal.toString()));
                    literal.setLength(0);
                }
                regex.append(c == '%' ? ".*" : ".");
            } else {
                literal.append(c);
            }
        }
        if (literal.length() > 0) {
            regex.append(Pattern.quote(literal.toString()));
        }
        int flags = Pattern.DOTALL | (ignoreCase ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0);
        return Pattern.compile(regex.toString(), flags).matcher(text).matches();
    }
}
