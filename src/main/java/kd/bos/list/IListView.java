/*
 * The view of a list form: a form view that also gives the selected rows, the group tree beside the
 * list and takes the main organizations picked on the filter panel. The ListView stand-in
 * implements it.
 */
package kd.bos.list;

import java.util.List;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;

/**
 * View of a list form: the form view that hosts a bill list and its plugins.
 */
public interface IListView extends IFormView {

    /**
     * Main organizations the user picked on the filter panel; the list limits its rows to them.
     */
    void setSelectedMainOrgIds(List<Long> selectedMainOrgIds);

    /**
     * The group tree beside the list, or null for a list without one.
     */
    ITreeListView getTreeListView();

    /**
     * Rows the user selected in the list.
     */
    ListSelectedRowCollection getSelectedRows();
}
