// Stand-in for the platform's field formatting context: the entity, the column descriptors and the rows of one page.
package kd.bos.form.field.format;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;

public class FieldFormatContext {
    private final MainEntityType entityType;
    private final List<AbstractColumnDesc> columns;
    private final DynamicObjectCollection rows;
    private boolean forExport;
    private int perPageSize;
    private final List<Consumer<PackageDataEvent>> packageDataListeners = new ArrayList<>();

    public FieldFormatContext(MainEntityType entityType, List<AbstractColumnDesc> columns, DynamicObjectCollection rows) {
        this.entityType = entityType;
        this.columns = columns;
        this.rows = rows;
    }

    public void setForExport(boolean forExport) {
        this.forExport = forExport;
    }

    public void setPerPageSize(int perPageSize) {
        this.perPageSize = perPageSize;
    }

    public boolean isForExport() {
        return forExport;
    }

    // Qing analysis does not format its values through this stand-in.
    public boolean isForQing() {
        return false;
    }

    // The field keys of the page's columns.
    public List<String> getKeyFields() {
        return columns.stream().map(AbstractColumnDesc::getFieldKey).collect(Collectors.toList());
    }

    public List<Consumer<PackageDataEvent>> getPackageDataListeners() {
        return packageDataListeners;
    }
}
