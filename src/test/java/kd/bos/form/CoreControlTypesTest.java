package kd.bos.form;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.bill.MobileBillShowParameter;
import kd.bos.entity.report.ReportColumn;
import kd.bos.example.Page;
import kd.bos.filter.CommonDateFilterColumn;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FastSearchGridView;
import kd.bos.filter.FilterContainer;
import kd.bos.filter.FilterGridView;
import kd.bos.filter.SchemeFilterView;
import kd.bos.filter.mcontrol.MobCommonFilterColumn;
import kd.bos.form.container.Container;
import kd.bos.form.control.grid.column.DateDataGridColumn;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.list.BizCustomList;
import kd.bos.list.ListCardView;
import kd.bos.list.ListGridView;
import kd.bos.list.TimeListColumn;
import kd.bos.list.UserList;
import kd.bos.report.ReportShowParameter;

/** The start registers the platform's control types; controls written as metadata read back into them. */
class CoreControlTypesTest {
    private static List<Class<?>> classes(List<?> objects) {
        return objects.stream().map(Object::getClass).collect(Collectors.toList());
    }

    @Test
    void registeredTypesResolveByNameAndTheFilterPanelMetadataReadsBackIntoThem() throws IOException {
        new Page("list");
        for (Class<?> type : Arrays.asList(TextEdit.class, BasedataEdit.class, DateDataGridColumn.class, ListGridView.class,
                ListCardView.class, UserList.class, BizCustomList.class, TimeListColumn.class, CommonDateFilterColumn.class,
                MobCommonFilterColumn.class, ReportColumn.class, ReportShowParameter.class, MobileBillShowParameter.class)) {
            assertEquals(type, ControlTypes.fromJsonString("{\"_Type_\":\"" + type.getSimpleName() + "\"}").getClass());
        }
        FilterContainer filter = (FilterContainer) ControlTypes.fromJsonString(
                (String) FormMetadataCache.getFilterMeta("sample_bill").get("FilterContainer"));
        assertEquals(Arrays.asList(FastSearchGridView.class, FilterGridView.class, SchemeFilterView.class), classes(filter.getItems()));
        assertEquals(Arrays.asList(CommonFilterColumn.class, CommonFilterColumn.class),
                classes(((Container) filter.getItems().get(1)).getItems()));
    }
}
