// Stand-in for the platform's list form view: the form view of a page that hosts a bill list, keeping the main organizations its filter panel picked.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.list.IListView;
import kd.bos.mvc.form.FormView;

public class ListView extends FormView implements IListView {
    private List<Long> selectedMainOrgIds = new ArrayList<>();

    public ListView(FormShowParameter formShowParameter, IDataModel model) {
        super(formShowParameter, model);
    }

    @Override
    public void setSelectedMainOrgIds(List<Long> selectedMainOrgIds) {
        this.selectedMainOrgIds = selectedMainOrgIds;
    }
}
