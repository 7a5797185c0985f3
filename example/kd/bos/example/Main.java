package kd.bos.example;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.context.RequestContext;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.mvc.form.FormView;

/**
 * The start: does the host's part for one page. It registers the sample data, opens the page named
 * by its argument (report, treereport, list, cardlist, approvals, lookup, treelist, grouplist), prints
 * the client actions of the rendering as one JSON line, then reads one client request a line from
 * standard input and prints the actions each request produced.
 * <p>
 * A request is {"key":control,"method":name,"args":[...],"state":{...},"user":id}: like the platform, the
 * control is found by key, postBack(state) is called when state is given, and the public method of
 * that name is called with the JSON arguments converted to its parameter types, as the given user
 * (the session's user from then on; the sample admin, 1, at first). {"close":data}
 * closes the last form the page opened and routes its close callback, with data as the returned
 * data, to the control (or plugin) that asked for it; with {"close":data,"save":{...}} the closed
 * form first stores the row it saved (field values, references by id) in its entity.
 * {"confirm":"Yes"} (or No, OK, Cancel) answers the last confirmation the page showed and routes
 * the answer to the plugin that asked. Other plugin events come through the controls that raise
 * them, e.g. tree node clicks (treeview), tree buttons (btnnew), toolbar items (toolbarap). A
 * method's return value, if any, is printed as a "return" action after the actions it queued.
 * {"open":page,"user":id,"linkQuery":[pk,...]} opens the page again, as a new page over the same
 * stores (the list, when given primary keys, as a linked query of those bills), and prints its
 * rendering.
 */
public final class Main {
    static {
        // The Excel exporter's library logs through Log4j's API; its simple logger keeps the
        // missing-provider warning off standard output, where the actions are printed.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        // Like the platform at start-up: initializing CoreControlTypes registers the control types
        // with ControlTypes, so control metadata (e.g. the filter panel's) reads back into them.
        try {
            Class.forName("kd.bos.form.CoreControlTypes");
        } catch (ClassNotFoundException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private Main() {
    }

    public static void main(String[] args) throws IOException {
        // once for the run, so that a page opened again reads what earlier requests saved
        SampleData.load("example/sample-data.json");
        FormView view = open(args.length > 0 ? args[0] : "report");
        print(view.getClientViewProxy().takeActions());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            JSONObject req = line.trim().isEmpty() ? null : JSON.parseObject(line);
            if (req != null && req.containsKey("open")) {
                if (req.containsKey("user")) {
                    RequestContext.get().setCurrUserId(req.getLongValue("user"));
                }
                view = open(req.getString("open"), req.containsKey("linkQuery") ? req.getJSONArray("linkQuery") : Collections.emptyList());
                print(view.getClientViewProxy().takeActions());
            } else if (req != null) {
                print(request(view, line));
            }
        }
    }

    /** Builds, binds and renders the named page over the sample data the start loaded. */
    public static FormView open(String page) throws IOException {
        return open(page, Collections.emptyList());
    }

    /** Same, for the list opened by a linked query of those bills (primary keys). */
    public static FormView open(String page, List<Object> linkQueryPkIds) throws IOException {
        if ("report".equals(page)) {
            return SamplePages.openReport();
        }
        if ("treereport".equals(page)) {
            return SamplePages.openTreeReport();
        }
        if ("list".equals(page)) {
            return SampleListPage.open(linkQueryPkIds);
        }
        if ("cardlist".equals(page)) {
            return SampleListViews.openCardList();
        }
        if ("approvals".equals(page)) {
            return SampleListViews.openApprovals();
        }
        if ("lookup".equals(page)) {
            return SampleListViews.openLookup();
        }
        if ("treelist".equals(page)) {
            return SampleTreeListPage.open("sample_material", "group", "number", "name", "group.name");
        }
        if ("grouplist".equals(page)) {
            return SampleTreeListPage.open("sample_materialgroup", "parent", "number", "name", "longnumber", "enable");
        }
        throw new IllegalArgumentException("unknown page " + page);
    }

    /** Handles one client request line and returns the client actions it produced. */
    public static List<Map<String, Object>> request(FormView view, String line) {
        JSONObject req = JSON.parseObject(line);
        if (req.containsKey("user")) {
            RequestContext.get().setCurrUserId(req.getLongValue("user"));
        }
        try {
            if (req.containsKey("close")) {
                close(view, req.get("close"), req.getJSONObject("save"));
            } else if (req.containsKey("confirm")) {
                confirm(view, MessageBoxResult.valueOf(req.getString("confirm")));
            } else {
                Control target = view.getControl(req.getString("key"));
                if (target == null) {
                    throw new IllegalArgumentException("no control " + req.getString("key"));
                }
                if (req.containsKey("state")) {
                    target.postBack(req.get("state"));
                }
                List<Object> args = req.containsKey("args") ? req.getJSONArray("args") : Collections.emptyList();
                Object result = invoke(target, req.getString("method"), args);
                if (result != null) {
                    view.getClientViewProxy().addAction("return", result);
                }
            }
        } catch (InvocationTargetException e) {
            view.getClientViewProxy().addAction("exception", String.valueOf(e.getCause().getMessage()));
        } catch (ReflectiveOperationException | RuntimeException e) {
            // like the platform, an error raised while handling the request goes back to the client
            view.getClientViewProxy().addAction("exception", String.valueOf(e.getMessage()));
        }
        return view.getClientViewProxy().takeActions();
    }

    private static void close(FormView view, Object returnData, JSONObject saved) {
        List<FormShowParameter> shown = view.getShownForms();
        FormShowParameter last = shown.remove(shown.size() - 1);
        if (saved != null) {
            SampleData.save(EntityMetadataCache.getDataEntityType(last.getFormId()), saved);
        }
        returnData = HostForms.close(last, returnData);
        CloseCallBack callBack = last.getCloseCallBack();
        if (callBack == null) {
            return;
        }
        if (callBack.getControlKey() != null) {
            ICloseCallBack control = view.getControl(callBack.getControlKey());
            control.closedCallBack(new ClosedCallBackEvent(control, callBack.getActionId(), returnData));
            return;
        }
        for (AbstractFormPlugin plugin : plugins(view, callBack.getClassName())) {
            plugin.closedCallBack(new ClosedCallBackEvent(plugin, callBack.getActionId(), returnData));
        }
    }

    private static void confirm(FormView view, MessageBoxResult result) {
        List<ConfirmCallBackListener> confirms = view.getConfirms();
        ConfirmCallBackListener listener = confirms.remove(confirms.size() - 1);
        for (AbstractFormPlugin plugin : plugins(view, listener.getClassName())) {
            plugin.confirmCallBack(new MessageBoxClosedEvent(plugin, listener.getCallBackId(), result));
        }
    }

    /** The page's plugins of that class, which a callback names. */
    private static List<AbstractFormPlugin> plugins(FormView view, String className) {
        List<AbstractFormPlugin> plugins = new ArrayList<>();
        for (IFormPlugin plugin : view.getPluginProxy().getPlugIns()) {
            if (plugin.getClass().getName().equals(className)) {
                plugins.add((AbstractFormPlugin) plugin);
            }
        }
        return plugins;
    }

    /**
     * Calls the public method of that name whose parameters the JSON arguments convert to: to their
     * declared generic types, else (as a method that reads its arguments past their declared
     * element types expects) to their raw types.
     */
    static Object invoke(Object target, String name, List<Object> args) throws ReflectiveOperationException {
        ReflectiveOperationException failure = new NoSuchMethodException(name);
        for (boolean raw : new boolean[]{false, true}) {
            for (Method m : target.getClass().getMethods()) {
                if (!m.getName().equals(name) || m.getParameterCount() != args.size()) {
                    continue;
                }
                Type[] types = raw ? m.getParameterTypes() : m.getGenericParameterTypes();
                Object[] values = new Object[types.length];
                try {
                    for (int i = 0; i < types.length; i++) {
                        values[i] = args.get(i) == null ? null : JSON.parseObject(JSON.toJSONString(args.get(i)), types[i]);
                    }
                } catch (RuntimeException e) {
                    failure = new NoSuchMethodException(name + ": " + e.getMessage());
                    continue;
                }
                return m.invoke(target, values);
            }
        }
        throw failure;
    }

    static void print(List<Map<String, Object>> actions) {
        for (Map<String, Object> action : actions) {
            if ("return".equals(action.get("method"))) {
                // a returned value may refer to itself (a field's entity type holds the field): references stay
                action.put("args", JSON.parse(JSON.toJSONString(action.get("args")), Feature.DisableSpecialKeyDetect));
            }
        }
        System.out.println(JSON.toJSONString(actions, SerializerFeature.DisableCircularReferenceDetect,
                SerializerFeature.WriteMapNullValue));
    }
}
