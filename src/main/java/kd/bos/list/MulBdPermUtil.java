/*
 * Works out which records the current user may pick in a multi-basedata field and sends that to a
 * list control. setAuthorizedData reads the origin form and field from the view's custom
 * parameters and checks that the field is a MulBasedataProp. It then asks the core permission
 * service for the allowed ids, caches the derived disabled ids in the page cache, and calls the
 * client control's setAuthorizedData with the service result. All three methods read originFormId
 * and originFieldKey from the same show parameter.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.permission.api.ICorePermissionService;
import kd.bos.service.ServiceFactory;

public class MulBdPermUtil
{
  public static void setAuthorizedData(IFormView view, String listControlKey, List<Object> pks)
  {
    FormShowParameter showParameter = view.getFormShowParameter();
    String parentFormId = showParameter.getCustomParam("originFormId");
    String originFieldKey = showParameter.getCustomParam("originFieldKey");
    
    // The form id is replaced by its entity type id because the property lookup works on entity
    // metadata. A missing field, or one that is not multi-basedata, stops here and nothing reaches
    // the client.
    parentFormId = FormMetadataCache.getFormConfig(parentFormId).getEntityTypeId();
    MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(parentFormId);
    IDataEntityProperty mulBaseDataProp = dataEntityType.findProperty(originFieldKey);
    if ((mulBaseDataProp == null) || (!(mulBaseDataProp instanceof MulBasedataProp))) {
      return;
    }
    Map<String, Object> result = getAblePkIdsForMulBdProp(view, pks);
    cacheDisabledData(view, result, pks);
    IClientViewProxy clientViewProxy = view.getService(IClientViewProxy.class);
    clientViewProxy.invokeControlMethod(listControlKey, "setAuthorizedData", new Object[] { result });
  }
  
  public static Map<String, Object> getAblePkIdsForMulBdProp(IFormView view, List<Object> pks)
  {
    // The service inputs and its reply are recorded as tags on a trace span, which closes when the
    // method exits, including on the early return.
    try (EntityTraceSpan traceTag = EntityTracer.create("MulBdPermUtil", "setAuthorizedData"))
    {
      FormShowParameter showParameter = view.getFormShowParameter();
      String parentFormId = showParameter.getCustomParam("originFormId");
      ICorePermissionService permService = ServiceFactory.getService(ICorePermissionService.class);
      String appId = showParameter.getAppId();
      Long userId = RequestContext.get().getCurrUserId();
      String originFieldKey = showParameter.getCustomParam("originFieldKey");
      Map<String, Object> customParams = new HashMap();
      customParams.putAll(showParameter.getCustomParams());
      // The use organization list always holds exactly one element, the originUseOrg parameter.
      List<Long> useOrgs = new ArrayList();
      useOrgs.add(showParameter.getCustomParam("originUseOrg"));
      traceTag.addTag("userId", String.valueOf(userId));
      traceTag.addTag("appId", appId);
      traceTag.addTag("formId", parentFormId);
      traceTag.addTag("baseKey", originFieldKey);
      traceTag.addLocaleTag("pks", pks);
      traceTag.addLocaleTag("useorg", useOrgs);
      parentFormId = FormMetadataCache.getFormConfig(parentFormId).getEntityTypeId();
      MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(parentFormId);
      IDataEntityProperty mulBaseDataProp = dataEntityType.findProperty(originFieldKey);
      if ((mulBaseDataProp == null) || (!(mulBaseDataProp instanceof MulBasedataProp)))
      {
        
        return Collections.emptyMap();
      }
      Map<String, Object> result = permService.getAblePkIdsForMulBdProp(userId, appId, parentFormId, originFieldKey, pks, useOrgs, customParams);
      
      traceTag.addLocaleTag("result", result);
      // Ids in items are turned into strings and nulls are dropped, so later comparisons are by
      // text. For example, [101L, null, 102L] becomes ["101", "102"]. The service's map is changed
      // in place.
      if ((result != null) && (result.get("items") != null))
      {
        List<Object> list = (List)result.get("items");
        List<String> newList = new ArrayList(list.size());
        for (Object obj : list)
        {
          if (obj != null) {
            newList.add(obj.toString());
          }
        }
        result.put("items", newList);
      }
      return result;
    }
  }
  
  /**
   * Stores the disabled ids as JSON under originFormId + "__" + originFieldKey, using the raw form
   * id. With key "enabled", items are the allowed ids, so disabled is pks minus items: pks [1, 2,
   * 3] with items ["2"] gives ["1", "3"], and no items disables every pk. Any other key treats
   * items as the disabled ids, and a null result caches an empty list.
   */
  private static void cacheDisabledData(IFormView view, Map<String, Object> result, List<Object> pks)
  {
    List<String> disableds = new ArrayList();
    if ((result != null) && (result.get("items") == null))
    {
      String key = (String)result.get("key");
      if ("enabled".equals(key)) {
        disableds = pks.stream().map(Object::toString).collect(Collectors.toList());
      }
    }
    else if ((result != null) && (result.get("items") != null))
    {
      String key = (String)result.get("key");
      List<Object> list = (List)result.get("items");
      if ("enabled".equals(key))
      {
        disableds = pks.stream().map(Object::toString).collect(Collectors.toList());
        // Both lists hold strings here, so removeAll matches pks against items by their text form.
        disableds.removeAll(list.stream().map(Object::toString).collect(Collectors.toList()));
      }
      else
      {
        disableds = list.stream().map(Object::toString).collect(Collectors.toList());
      }
    }
    FormShowParameter showParameter = view.getFormShowParameter();
    String parentFormId = showParameter.getCustomParam("originFormId");
    String originFieldKey = showParameter.getCustomParam("originFieldKey");
    view.getPageCache().put(parentFormId + "__" + originFieldKey, 
      SerializationUtils.toJsonString(disableds));
  }
}
