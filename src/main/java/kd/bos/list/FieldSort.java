/*
 * Holds one list sort entry, a field name paired with a SortType, which is serializable and maps
 * to the short JSON keys "f" and "t". The field name is marked as the metadata primary key, so a
 * collection of sorts is keyed by field.
 */
package kd.bos.list;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.filter.SortType;
import kd.sdk.annotation.SdkPublic;

/**
 * 列表字段排序参数
 */
@SdkPublic
public class FieldSort implements Serializable {

	/**
	 * A fixed UID keeps serialized instances readable while the class stays compatible.
	 */
	private static final long serialVersionUID = -1733929107129347655L;
	
	private String fieldName;
    private SortType sortType;

    public FieldSort() {
    }

    public FieldSort(String fieldName, SortType sortType) {
        this.fieldName = fieldName;
        this.sortType = sortType;
    }
    /**
     * Short JSON names keep serialized sort lists compact.
     */
    @JsonProperty("f")
    @SimplePropertyAttribute(isPrimaryKey = true)
    public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
    @JsonProperty("t")
    @SimplePropertyAttribute
	public SortType getSortType() {
		return sortType;
	}

	public void setSortType(SortType sortType) {
		this.sortType = sortType;
	}

    
}
