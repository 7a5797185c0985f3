package kd.bos.example;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.mvc.form.FormView;

/** A page opened by the start, with the requests sent to it and the actions they produced. */
public class Page {
    public final FormView view;
    public final List<Map<String, Object>> rendered;

    public Page(String page) throws IOException {
        this(start(page, Collections.emptyList()));
    }

    /** The page as a new start opens it, over the sample data as the start loads it. */
    public static FormView start(String page, List<Object> linkQueryPkIds) throws IOException {
        SampleData.load("example/sample-data.json");
        return Main.open(page, linkQueryPkIds);
    }

    public Page(FormView view) {
        this.view = view;
        rendered = view.getClientViewProxy().takeActions();
    }

    public List<Map<String, Object>> send(String request) {
        return Main.request(view, request.replace('\'', '"'));
    }

    /** The first argument of the last action with that method (or action name). */
    @SuppressWarnings("unchecked")
    public static <T> T arg(List<Map<String, Object>> actions, String method) {
        return (T) actions.stream().filter(a -> method.equals(a.get("method")))
                .map(a -> ((List<Object>) a.get("args")).get(0)).reduce((a, b) -> b).orElse(null);
    }

    /** One column of the rows of a data payload, by field key. */
    @SuppressWarnings("unchecked")
    public static List<Object> column(Map<String, Object> data, String field) {
        int index = ((Map<String, Integer>) data.get("dataindex")).get(field);
        return ((List<List<Object>>) data.get("rows")).stream().map(r -> r.get(index)).collect(Collectors.toList());
    }

    /** The bill numbers of the rows the actions sent. */
    public static List<Object> billnos(List<Map<String, Object>> actions) {
        return column(arg(actions, "data"), "billno");
    }

    /** The columns the grid was created with. */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> gridColumns(List<Map<String, Object>> actions) {
        return (List<Map<String, Object>>) ((Map<String, Object>) arg(actions, "createGridColumns")).get("columns");
    }
}
