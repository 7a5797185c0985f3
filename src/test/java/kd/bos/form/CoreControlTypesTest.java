/*
 * Opens a list page for the start it triggers, then parses the filter panel metadata of
 * sample_bill back through ControlTypes and checks the class of each item. The container is
 * expected to hold three views in order, and its second item holds two common filter columns.
 */
package kd.bos.form;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.example.Page;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FastSearchGridView;
import kd.bos.filter.FilterContainer;
import kd.bos.filter.FilterGridView;
import kd.bos.filter.SchemeFilterView;
import kd.bos.form.container.Container;

/** The start registers the platform's control types; controls written as metadata read back into them. */
class CoreControlTypesTest {
    /**
     * Maps each object to its runtime class in the same order, so lists of classes can be compared
     * with equals.
     */
    private static List<Class<?>> classes(List<?> objects) {
        return objects.stream().map(Object::getClass).collect(Collectors.toList());
    }

    @Test
    void theFilterPanelMetadataReadsBackIntoTheRegisteredTypes() throws IOException {
        // The page object is unused; it is built only for the start it runs.
        new Page("list");
        FilterContainer filter = (FilterContainer) ControlTypes.fromJsonString(
                (String) FormMetadataCache.getFilterMeta("sample_bill").get("FilterContainer"));
        assertEquals(Arrays.asList(FastSearchGridView.class, FilterGridView.class, SchemeFilterView.class), classes(filter.getItems()));
        assertEquals(Arrays.asList(CommonFilterColumn.class, CommonFilterColumn.class),
                classes(((Container) filter.getItems().get(1)).getItems()));
    }
}
