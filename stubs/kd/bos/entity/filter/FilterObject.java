// Stand-in for the platform's filter object: holds filter rows and builds them into QFilters (brackets, AND before OR, typed values).
package kd.bos.entity.filter;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.service.IUserService;

public class FilterObject {
    private static final Object LPAREN = "(";
    private static final Object RPAREN = ")";
    private static final Object AND = "and";
    private static final Object OR = "or";

    private final List<FilterRow> filterRows = new ArrayList<>();
    private FilterMetadata filterMetaData;
    private MainEntityType dataType;
    private IUserService userService;
    private boolean checkInput;
    private FilterResult filterResult = new FilterResult(null, new ArrayList<>());
    private final Map<String, FilterField> allFilterFields = new LinkedHashMap<>();

    public FilterObject() {
    }

    public FilterObject(MainEntityType dataType) {
        this.dataType = dataType;
    }

    public void addField(FilterField filterField) {
        allFilterFields.put(filterField.getFieldName(), filterField);
    }

    public Map<String, FilterField> getAllFilterFields() {
        return allFilterFields;
    }

    public void setFilterMetaData(FilterMetadata filterMetaData) {
        this.filterMetaData = filterMetaData;
    }

    public FilterMetadata getFilterMetaData() {
        return filterMetaData;
    }

    public MainEntityType getDataType() {
        return dataType;
    }

    public void setDataType(MainEntityType dataType) {
        this.dataType = dataType;
    }

    public void setUserService(IUserService userService) {
        this.userService = userService;
    }

    public void setCheckInput(boolean checkInput) {
        this.checkInput = checkInput;
    }

    public List<FilterRow> getFilterRows() {
        return filterRows;
    }

    public void clearFilterRow() {
        filterRows.clear();
        filterResult = new FilterResult(null, new ArrayList<>());
    }

    public FilterResult getFilterResult() {
        return filterResult;
    }

    public List<String> getSelectFields() {
        Set<String> fields = new LinkedHashSet<>();
        for (FilterRow row : filterRows) {
            fields.add(row.getFilterField().getFieldName());
        }
        return new ArrayList<>(fields);
    }

    public List<String> getSelectFieldsWithNotCompare() {
        Set<String> fields = new LinkedHashSet<>();
        for (FilterRow row : filterRows) {
            String op = row.getCompareType().getOperate();
            if ("<>".equals(op) || op.startsWith("not ")) {
                fields.add(row.getFilterField().getFieldName());
            }
        }
        return new ArrayList<>(fields);
    }

    public void buildFilter() {
        List<List<QFilter>> terms = parse();
        List<QFilter> parts = new ArrayList<>();
        if (terms.size() == 1) {
            parts.addAll(terms.get(0));
        } else {
            QFilter whole = or(terms);
            if (whole != null) {
                parts.add(whole);
            }
        }
        filterResult = new FilterResult(or(parse()), parts);
    }

    private List<List<QFilter>> parse() {
        List<Object> tokens = new ArrayList<>();
        for (int i = 0; i < filterRows.size(); i++) {
            FilterRow row = filterRows.get(i);
            for (char c : row.getLeft().toCharArray()) {
                if (c == '(') {
                    tokens.add(LPAREN);
                }
            }
            tokens.add(new Operand(toQFilter(row)));
            for (char c : row.getRight().toCharArray()) {
                if (c == ')') {
                    tokens.add(RPAREN);
                }
            }
            if (i < filterRows.size() - 1) {
                tokens.add(row.getLogic() == 1 ? OR : AND);
            }
        }
        return new Parser(tokens).orTerms();
    }

    private static QFilter or(List<List<QFilter>> terms) {
        QFilter whole = null;
        for (List<QFilter> term : terms) {
            QFilter t = and(term);
            if (t == null) {
                return null;
            }
            whole = whole == null ? t : whole.or(t);
        }
        return whole;
    }

    private static QFilter and(List<QFilter> factors) {
        QFilter result = null;
        for (QFilter f : factors) {
            result = result == null ? f : result.and(f);
        }
        return result;
    }

    private QFilter toQFilter(FilterRow row) {
        CompareType ct = row.getCompareType();
        String op = ct.getOperate();
        String property = row.getFilterField().getFullFieldName();
        List<String> values = row.getValue();
        if (!ct.isNeedInput()) {
            return new QFilter(property, op, null);
        }
        if (values.isEmpty()) {
            return null;
        }
        IDataEntityProperty prop = row.getFilterField().getFieldProp();
        boolean dateDay = isDateField(prop) && values.get(0).trim().length() <= 10;
        switch (op) {
            case "like":
            case "not like":
                QFilter like = null;
                for (String v : values) {
                    QFilter one = new QFilter(property, op, ct.getValue().replace("{0}", v));
                    like = like == null ? one : ("like".equals(op) ? like.or(one) : like.and(one));
                }
                return like;
            case "in":
            case "not in":
                List<Object> list = new ArrayList<>();
                for (String v : values) {
                    list.add(convert(prop, v));
                }
                return new QFilter(property, op, list);
            case "between":
                QFilter low = new QFilter(property, ">=", convert(prop, values.get(0)));
                if (values.size() < 2) {
                    return low;
                }
                boolean highDay = isDateField(prop) && values.get(1).trim().length() <= 10;
                return low.and(highDay ? new QFilter(property, "<", nextDay(convert(prop, values.get(1))))
                        : new QFilter(property, "<=", convert(prop, values.get(1))));
            case "=":
            case "<>":
                if (values.size() > 1) {
                    List<Object> many = new ArrayList<>();
                    for (String one : values) {
                        many.add(convert(prop, one));
                    }
                    return new QFilter(property, "=".equals(op) ? "in" : "not in", many);
                }
                Object v = convert(prop, values.get(0));
                if (dateDay && v instanceof Date) {
                    QFilter from = new QFilter(property, "=".equals(op) ? ">=" : "<", v);
                    QFilter to = new QFilter(property, "=".equals(op) ? "<" : ">=", nextDay(v));
                    return "=".equals(op) ? from.and(to) : from.or(to);
                }
                return new QFilter(property, op, v);
            default:
                Object value = convert(prop, values.get(0));
                if (dateDay && value instanceof Date && ("<=".equals(op) || ">".equals(op))) {
                    return new QFilter(property, "<=".equals(op) ? "<" : ">=", nextDay(value));
                }
                return new QFilter(property, op, value);
        }
    }

    private static boolean isDateField(IDataEntityProperty prop) {
        return prop.getPropertyType() != null && Date.class.isAssignableFrom(prop.getPropertyType());
    }

    private static Date nextDay(Object date) {
        Calendar c = Calendar.getInstance();
        c.setTime((Date) date);
        c.add(Calendar.DAY_OF_MONTH, 1);
        return c.getTime();
    }

    static Object convert(IDataEntityProperty prop, String value) {
        Class<?> type = prop.getPropertyType();
        if (prop instanceof DynamicComplexProperty) {
            DynamicObjectType refType = ((DynamicComplexProperty) prop).getComplexType();
            IDataEntityProperty pk = refType == null ? null : refType.getPrimaryKey();
            type = pk == null ? Long.class : pk.getPropertyType();
        }
        String v = value.trim();
        try {
            if (type == Long.class || type == long.class) {
                return Long.valueOf(v);
            }
            if (type == Integer.class || type == int.class) {
                return Integer.valueOf(v);
            }
            if (type != null && Number.class.isAssignableFrom(type)) {
                return new BigDecimal(v);
            }
            if (type == Boolean.class || type == boolean.class) {
                return "1".equals(v) || "true".equalsIgnoreCase(v);
            }
            if (type != null && Date.class.isAssignableFrom(type)) {
                String pattern = v.length() > 16 ? "yyyy-MM-dd HH:mm:ss" : v.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd";
                return new SimpleDateFormat(pattern).parse(v);
            }
        } catch (NumberFormatException | ParseException e) {
            return value;
        }
        return value;
    }

    private static final class Operand {
        private final QFilter filter;

        Operand(QFilter filter) {
            this.filter = filter;
        }
    }

    private static final class Parser {
        private final List<Object> tokens;
        private int pos;

        Parser(List<Object> tokens) {
            this.tokens = tokens;
        }

        List<List<QFilter>> orTerms() {
            List<List<QFilter>> terms = new ArrayList<>();
            terms.add(andFactors(true));
            while (pos < tokens.size()) {
                if (tokens.get(pos++) == OR) {
                    terms.add(andFactors(true));
                }
            }
            return terms;
        }

        private List<List<QFilter>> group() {
            List<List<QFilter>> terms = new ArrayList<>();
            terms.add(andFactors(false));
            while (pos < tokens.size() && tokens.get(pos) == OR) {
                pos++;
                terms.add(andFactors(false));
            }
            if (pos < tokens.size() && tokens.get(pos) == RPAREN) {
                pos++;
            }
            return terms;
        }

        private List<QFilter> andFactors(boolean top) {
            List<QFilter> factors = new ArrayList<>();
            addFactor(factors);
            while (pos < tokens.size()) {
                Object t = tokens.get(pos);
                if (t == AND) {
                    pos++;
                    addFactor(factors);
                } else if (t == RPAREN && top) {
                    pos++;
                } else {
                    break;
                }
            }
            return factors;
        }

        private void addFactor(List<QFilter> factors) {
            if (pos >= tokens.size()) {
                return;
            }
            Object t = tokens.get(pos);
            if (t instanceof Operand) {
                pos++;
                if (((Operand) t).filter != null) {
                    factors.add(((Operand) t).filter);
                }
            } else if (t == LPAREN) {
                pos++;
                List<List<QFilter>> inner = group();
                if (inner.size() == 1) {
                    factors.addAll(inner.get(0));
                    return;
                }
                QFilter whole = or(inner);
                if (whole != null) {
                    factors.add(whole);
                }
            } else if (t == RPAREN) {
                pos++;
            }
        }
    }
}
