/*
 * Pairs a scheme id with the user's field sort list, keeping the list passed in as is. The
 * no-argument constructor leaves both fields null.
 */
package kd.bos.list;

import java.util.List;

public class UserSortSettingCache
{
  private String schemeId;
  private List<FieldSort> userSortSetting;
  
  public UserSortSettingCache() {}
  
  public UserSortSettingCache(String schemeId, List<FieldSort> userSortSetting)
  {
    this.schemeId = schemeId;
    this.userSortSetting = userSortSetting;
  }
  
  public String getSchemeId()
  {
    return this.schemeId;
  }
  
  public List<FieldSort> getUserSortSetting()
  {
    return this.userSortSetting;
  }
}
