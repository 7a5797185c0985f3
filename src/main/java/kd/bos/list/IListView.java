package kd.bos.list;

import java.util.List;

import kd.bos.form.IFormView;

/**
 * View of a list form: the form view that hosts a bill list and its plugins.
 */
public interface IListView extends IFormView {

    /**
     * Main organizations the user picked on the filter panel; the list limits its rows to them.
     */
    void setSelectedMainOrgIds(List<Long> selectedMainOrgIds);
}
