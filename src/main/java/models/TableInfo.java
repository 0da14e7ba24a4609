/*
 * Plain data holder for one table-list row, with a getter and setter per field and no checks, so
 * each value is whatever the caller last set.
 */
package models;

/**
 * One row of the friends' table list (reply GPTL): t_id, tbl_code, tbl_name, mode_name, bv.
 */
public class TableInfo {
    private String tableId;
    private String tableCode;
    private String tableName;
    private String modeName;
    /**
     * Stays 0, and the strings stay null, until their setters are called.
     */
    private long bootValue;

    public String getTableId() {
        return tableId;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
    }

    public String getTableCode() {
        return tableCode;
    }

    public void setTableCode(String tableCode) {
        this.tableCode = tableCode;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getModeName() {
        return modeName;
    }

    public void setModeName(String modeName) {
        this.modeName = modeName;
    }

    public long getBootValue() {
        return bootValue;
    }

    public void setBootValue(long bootValue) {
        this.bootValue = bootValue;
    }
}
