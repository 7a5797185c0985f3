/*
 * Holds a scheme id with the user's list column setting maps. The constructor keeps the given list
 * itself, not a copy, and the no-argument constructor leaves both fields null.
 */
package kd.bos.list;

import java.util.List;
import java.util.Map;

public class UserListColumnSettingCache
{
  private String schemeId;
  private List<Map<String, Object>> userListColumnsSetting;
  
  public UserListColumnSettingCache() {}
  
  public UserListColumnSettingCache(String schemeId, List<Map<String, Object>> userListColumnsSetting)
  {
    this.schemeId = schemeId;
    this.userListColumnsSetting = userListColumnsSetting;
  }
  
  public String getSchemeId()
  {
    return this.schemeId;
  }
  
  public List<Map<String, Object>> getUserListColumnsSetting()
  {
    return this.userListColumnsSetting;
  }
}
