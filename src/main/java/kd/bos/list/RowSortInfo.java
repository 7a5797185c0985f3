/*
 * Immutable pair of a field name and the sort regex text kept for it, both set once at
 * construction.
 */
package kd.bos.list;

class RowSortInfo
{
  private final String fieldName;
  private final String sortRegex;
  
  RowSortInfo(String fieldName, String sortRegex)
  {
    this.fieldName = fieldName;
    this.sortRegex = sortRegex;
  }
  
  String getFieldName()
  {
    return this.fieldName;
  }
  
  String getSortRegex()
  {
    return this.sortRegex;
  }
}
