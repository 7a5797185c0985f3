// Stand-in for the platform's list column service of the approver and region columns: their compare
// operators, and header filters, sorts and cells computed from the bill rows (a bill's approver here
// is the user who audited it).
package kd.bos.mservice.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.entity.filter.FilterMetadata;
import kd.bos.list.column.ComboSearchValue;
import kd.bos.list.column.CompareSearchValue;
import kd.bos.list.column.ListColumnCompare;
import kd.bos.list.column.ListColumnCompares;
import kd.bos.list.column.ListColumnMeta;
import kd.bos.list.column.SortType;
import kd.bos.list.column.SortValue;
import kd.bos.list.service.PackageDataServiceIn;
import kd.bos.list.service.PackageDataServiceResults;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class ListColumnCompareService {
    private static final String AUDITOR = "auditor";

    public ListColumnCompares getListColumnCompares(ListColumnMeta listColumnMeta) {
        ListColumnCompares compares = new ListColumnCompares();
        for (CompareTypeEnum compare : new CompareTypeEnum[]{CompareTypeEnum.EQUAL, CompareTypeEnum.LIKE}) {
            CompareType type = FilterMetadata.get().getCompareTypeByCompareTypeId(compare.getId());
            compares.getColumnComboItems().add(new ListColumnCompare(type.getId(), type.getName(), type.getValue(),
                    type.getInputCtlType()));
        }
        return compares;
    }

    // The bills whose approver (its id, or its name for "contains") or field value matches one of
    // the values, as a filter on their ids.
    public QFilter search(ComboSearchValue searchValue) {
        boolean approver = searchValue.getListColumnMeta() == ListColumnMeta.ApproverListColumn;
        boolean like = searchValue instanceof CompareSearchValue
                && CompareTypeEnum.LIKE.getId().equals(((CompareSearchValue) searchValue).getCompareId());
        List<Object> ids = new ArrayList<>();
        for (DynamicObject bill : ORM.create().load(searchValue.getEntityId(), null)) {
            Object value = bill.get(approver ? AUDITOR : searchValue.getListFieldKey());
            if (value instanceof DynamicObject) {
                value = like ? ((DynamicObject) value).get("name") : ((DynamicObject) value).getPkValue();
            }
            for (String wanted : searchValue.getValues()) {
                if (value != null && (like ? value.toString().contains(wanted) : value.toString().equals(wanted))) {
                    ids.add(bill.getPkValue());
                    break;
                }
            }
        }
        return new QFilter("id", "in", ids);
    }

    public String sort(SortValue sortValue) {
        String field = sortValue.getListColumnMeta() == ListColumnMeta.ApproverListColumn ? AUDITOR + ".name"
                : sortValue.getColumnName();
        return field + (sortValue.getSortStyle() == SortType.DESC ? " desc" : " asc") + ",id desc";
    }

    // The cells of a page: each bill's approver by name, or the column's field value.
    public PackageDataServiceResults packageData(PackageDataServiceIn in) {
        boolean approver = ListColumnMeta.ApproverListColumn.name().equals(in.getAbstractColumnDesc().getColumnServiceName());
        PackageDataServiceResults results = new PackageDataServiceResults();
        for (DynamicObject bill : ORM.create().load(in.getEntityId(), new QFilter[]{new QFilter("id", "in", in.getPkValues())})) {
            Object value = bill.get(approver ? AUDITOR : in.getAbstractColumnDesc().getFieldKey());
            results.getValues().put(bill.getPkValue(), value instanceof DynamicObject ? ((DynamicObject) value).get("name") : value);
        }
        return results;
    }
}
