/*
 * Assembles a tree list page for an entity. open builds list metadata with a grid appearance of
 * the given columns and turns it into a runtime BillList. It adds an analysis view of the same
 * columns, then puts the list into a ListView with a tree, a split container, a toolbar, three
 * buttons and a search box. The group field names a GroupProp of the entity, whose TreeListModel
 * feeds the tree. When that field is group, a user list, a business list and
 * SampleListControlsPlugin are added too. StandardTreeListPlugin is added last and the view is
 * initialized before the list's data is bound.
 */
package kd.bos.example;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.GroupProp;
import kd.bos.form.BindingContext;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.Search;
import kd.bos.form.control.SplitContainer;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.TreeView;
import kd.bos.list.BillList;
import kd.bos.list.BizCustomList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.QingView;
import kd.bos.list.UserList;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.list.BillListAp;
import kd.bos.metadata.list.ListColumnAp;
import kd.bos.metadata.list.ListGridViewAp;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.mvc.list.ListView;
import kd.bos.mvc.list.TreeListModel;
import kd.bos.mvc.list.TreeListView;

/**
 * Builds a tree list page as the platform would: a base-data list whose rows the group tree beside
 * it narrows down, the tree's buttons and search box, the list's toolbar, with
 * StandardTreeListPlugin as the page's plugin, and an analysis view of the list. "treelist" lists
 * the materials under their material groups (and also holds a user list and a business list);
 * "grouplist" lists the material groups themselves, under their parent groups.
 */
final class SampleTreeListPage {
    /**
     * Key of the list control, given both to the list appearance and to the ListView.
     */
    static final String BILL_LIST = "billlistap";

    private SampleTreeListPage() {
    }

    static ListView open(String entity, String groupField, String... columns) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        FormMetadata listMeta = SampleListPage.listMetadata(type);
        BillListAp listAp = new BillListAp();
        listAp.setKey(BILL_LIST);
        // The appearance's entity id is the entity name with _id appended: an entity x gives x_id.
        listAp.setEntityId(entity + "_id");
        ListGridViewAp gridAp = new ListGridViewAp();
        gridAp.setKey("gridview");
        listAp.getItems().add(gridAp);
        for (String column : columns) {
            gridAp.getItems().add(SampleListPage.column(new ListColumnAp(), column, type));
        }
        // The appearance joins the list metadata before the runtime list is built from it.
        listMeta.addItem(listAp);
        BillList list = listAp.buildRuntimeControl();
        // The analysis view gets its own runtime columns, built from fresh appearances for the
        // same fields. It is added both inside the list and to the view.
        QingView qing = control(new QingView(), "qingview");
        for (String column : columns) {
            qing.getItems().add(SampleListPage.column(new ListColumnAp(), column, type).buildRuntimeControl());
        }
        list.getItems().add(qing);

        ListShowParameter parameter = SampleListPage.listParameter(entity);
        // The caption is the entity's display name in the current locale.
        parameter.setCaption(type.getDisplayName().getLocaleValue());
        ListView view = new ListView(parameter, new FormDataModel(type), BILL_LIST);
        view.addControl(list);
        view.addControl(qing);
        TreeView tree = control(new TreeView(), "treeview");
        view.addControl(tree);
        for (Control control : new Control[]{control(new SplitContainer(), "splitcontainerap"), control(new Toolbar(), "toolbarap"),
            control(new Button(), "btnnew"), control(new Button(), "btnedit"), control(new Button(), "btndel"),
            control(new Search(), "searchap")}) {
            view.addControl(control);
        }
        // Only the group field named group adds the user list, the business list and their plugin.
        if ("group".equals(groupField)) {
            view.addControl(control(new UserList(), "userlistap"));
            view.addControl(control(new BizCustomList(), "bizcustomlistap"));
            view.addPlugin(new SampleListControlsPlugin());
        }
        // The group field must be a GroupProp of the entity, or the cast throws. The tree view is
        // initialized with the list view and its tree control before the view takes it.
        TreeListView treeListView = new TreeListView(new TreeListModel((GroupProp) type.getProperty(groupField)));
        treeListView.initialize(view, tree);
        view.setTreeListView(treeListView);
        // StandardTreeListPlugin comes after any SampleListControlsPlugin and before initialize.
        // The list's data is bound only after the view is initialized.
        view.addPlugin(new StandardTreeListPlugin());
        view.initialize();
        list.bindData(new BindingContext(null));
        return view;
    }

    /**
     * Sets the key and returns the control with the type it was passed, so creating a control and
     * keying it fit in one expression.
     */
    private static <T extends Control> T control(T control, String key) {
        control.setKey(key);
        return control;
    }
}
