// Stand-in for the platform's selected list row: the row's keys, its bill number, status, org and bill type, and where it is on the grid.
package kd.bos.entity.datamodel;

import java.util.Objects;

public class ListSelectedRow {
    private Object primaryKeyValue;
    private Object queryEntityPrimayKeyValue;
    private Object entryPrimaryKeyValue;
    private String entryEntityKey;
    private Object subEntryPrimaryKeyValue;
    private String subEntryEntityKey;
    private String number;
    private String name;
    private String billNo;
    private String billStatus;
    private long mainOrgId;
    private long billTypeID;
    private int rowKey;
    private int pageIndex;

    public ListSelectedRow() {
    }

    public ListSelectedRow(Object primaryKeyValue) {
        this.primaryKeyValue = primaryKeyValue;
    }

    public ListSelectedRow(Object primaryKeyValue, boolean longPk) {
        this.primaryKeyValue = primaryKeyValue;
    }

    public Object getPrimaryKeyValue() {
        return primaryKeyValue;
    }

    public void setPrimaryKeyValue(Object primaryKeyValue) {
        this.primaryKeyValue = primaryKeyValue;
    }

    public Object getQueryEntityPrimayKeyValue() {
        return queryEntityPrimayKeyValue;
    }

    public void setQueryEntityPrimayKeyValue(Object queryEntityPrimayKeyValue) {
        this.queryEntityPrimayKeyValue = queryEntityPrimayKeyValue;
    }

    public Object getEntryPrimaryKeyValue() {
        return entryPrimaryKeyValue;
    }

    public void setEntryPrimaryKeyValue(Object entryPrimaryKeyValue) {
        this.entryPrimaryKeyValue = entryPrimaryKeyValue;
    }

    public String getEntryEntityKey() {
        return entryEntityKey;
    }

    public void setEntryEntityKey(String entryEntityKey) {
        this.entryEntityKey = entryEntityKey;
    }

    public Object getSubEntryPrimaryKeyValue() {
        return subEntryPrimaryKeyValue;
    }

    public void setSubEntryPrimaryKeyValue(Object subEntryPrimaryKeyValue) {
        this.subEntryPrimaryKeyValue = subEntryPrimaryKeyValue;
    }

    public String getSubEntryEntityKey() {
        return subEntryEntityKey;
    }

    public void setSubEntryEntityKey(String subEntryEntityKey) {
        this.subEntryEntityKey = subEntryEntityKey;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getBillStatus() {
        return billStatus;
    }

    public void setBillStatus(String billStatus) {
        this.billStatus = billStatus;
    }

    public long getMainOrgId() {
        return mainOrgId;
    }

    public void setMainOrgId(long mainOrgId) {
        this.mainOrgId = mainOrgId;
    }

    public long getBillTypeID() {
        return billTypeID;
    }

    public void setBillTypeID(long billTypeID) {
        this.billTypeID = billTypeID;
    }

    public int getRowKey() {
        return rowKey;
    }

    public void setRowKey(int rowKey) {
        this.rowKey = rowKey;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    // Rows are the same row when their primary keys are equal.
    @Override
    public boolean equals(Object o) {
        return o instanceof ListSelectedRow && Objects.equals(primaryKeyValue, ((ListSelectedRow) o).primaryKeyValue);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(primaryKeyValue);
    }
}
