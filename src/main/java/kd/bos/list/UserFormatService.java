/*
 * Builds a FormatObject from a user's number, time, currency and date formats plus a time zone
 * number, reading both from the internationalization service.
 */
package kd.bos.list;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.format.CurrencyFormatObject;
import kd.bos.entity.format.DateFormatObject;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.format.NumberFormatObject;
import kd.bos.entity.format.TimeFormatObject;
import kd.bos.inte.api.IInteService;
import kd.bos.service.ServiceFactory;

final class UserFormatService
{
  static FormatObject getUserFormat(Long userID)
  {
    IInteService inteService = ServiceFactory.getService(IInteService.class);
    Map<String, Object> userFormat = inteService.getUserFormat(userID);
    // The user's own time zone wins and the system one is the fallback. If both are missing, the
    // formats get a null time zone.
    DynamicObject userTimeArea = inteService.getUserTimezone(userID);
    if (userTimeArea == null) {
      userTimeArea = inteService.getSysTimezone();
    }
    String timeArea = userTimeArea == null ? null : userTimeArea.getString("number");
    return packFormatObject(userFormat, timeArea);
  }
  
  /**
   * Each sub-format map becomes its typed object by writing it as JSON and reading it back, so its
   * keys must match the target class's properties. An empty map leaves that format unset on the
   * result.
   */
  private static FormatObject packFormatObject(Map<String, Object> format, String timeArea)
  {
    FormatObject result = new FormatObject();
    Map<String, Object> numberFormat = (Map)format.get("numberFormat");
    Map<String, Object> timeFormat = (Map)format.get("timeFormat");
    Map<String, Object> currencyFormat = (Map)format.get("currencyFormat");
    if (!numberFormat.isEmpty())
    {
      String fmt = SerializationUtils.toJsonString(numberFormat);
      result.setNumberFormat(SerializationUtils.fromJsonString(fmt, NumberFormatObject.class));
    }
    if (!timeFormat.isEmpty())
    {
      String fmt = SerializationUtils.toJsonString(timeFormat);
      result.setTimeFormat(SerializationUtils.fromJsonString(fmt, TimeFormatObject.class));
      // Only the time and date formats get the time zone and locale; number and currency formats
      // are left without them.
      result.getTimeFormat().setTimeArea(timeArea);
      result.getTimeFormat().setLocaleStr((String)format.get("locale"));
    }
    if (!currencyFormat.isEmpty())
    {
      String fmt = SerializationUtils.toJsonString(currencyFormat);
      result.setCurrencyFormat(SerializationUtils.fromJsonString(fmt, CurrencyFormatObject.class));
    }
    String dateFormat = (String)format.get("dateFormat");
    // A null or empty dateFormat string leaves the date format unset.
    if (StringUtils.isNotEmpty(dateFormat))
    {
      DateFormatObject dateFormatObject = new DateFormatObject(dateFormat);
      dateFormatObject.setTimeArea(timeArea);
      dateFormatObject.setLocaleStr((String)format.get("locale"));
      result.setDateFormat(dateFormatObject);
    }
    return result;
  }
}
