/*
 * Writes operation log entries. log turns an OpLogParameter into an OpLogAppInfo, fills user,
 * client type, login IP and a fallback organization from the current RequestContext, and then
 * hands the record to the ILogService. A system parameter, read on every call, decides whether the
 * record stores the caller's detail text or a fixed localized message.
 */
package kd.bos.log;

import java.util.Date;
import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.param.AppParam;
import kd.bos.log.api.ILogService;
import kd.bos.log.api.OpLogAppInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.param.ParameterReader;
import kd.bos.param.service.IParameterHelperService;
import kd.bos.service.ServiceFactory;
import kd.bos.service.ServiceSvcFactory;

public final class OpLogServiceUtils {

  private OpLogServiceUtils() {
  }

  private static final Log log = LogFactory.getLog(OpLogServiceUtils.class);

  public static final String LOG_DETAIL_PARA_KEY = "83bfebc800003dac";

  /**
   * Reads the operation_log_detail flag from cached system parameters of the root parameter
   * organization. A missing entry, any value other than "true" ignoring case, or any exception
   * during the lookup yields false, so detail text is kept only when the flag is explicitly
   * enabled.
   */
  private static boolean isDetailLog() {
    try {
      AppParam param = new AppParam();
      param.setAppId(LOG_DETAIL_PARA_KEY);
      param.setViewType("15");
      param.setOrgId(Objects.requireNonNull(ServiceSvcFactory.getService(IParameterHelperService.class)).getParamRootOrgId());
      Map<String, Object> devParams = ParameterReader.loadSystemParameterFromCache(param);
      return devParams.get("operation_log_detail") != null
          && Boolean.parseBoolean(String.valueOf(devParams.get("operation_log_detail")));
    } catch (Exception e) {
      log.error(e);
    }
    return false;
  }

  public static void log(final OpLogParameter opLogParameter) {
    final ILogService logService = ServiceFactory.getService(ILogService.class);
    final OpLogAppInfo logInfo = buildLog(opLogParameter);
    logService.addLog(logInfo);
  }

  private static OpLogAppInfo buildLog(final OpLogParameter opLogParameter) {
    final OpLogAppInfo logInfo = new OpLogAppInfo();
    logInfo.setUserID(RequestContext.get().getCurrUserId());
    logInfo.setBizAppID(opLogParameter.getAppId());
    logInfo.setBizObjID(opLogParameter.getBillFormId());
    // A null or 0 orgId falls back to the request's organization; for example, orgId 0L is logged
    // under RequestContext.get().getOrgId().
    if ((opLogParameter.getOrgId() == null)
        || (Long.compare(0L, opLogParameter.getOrgId()) == 0)) {
      logInfo.setOrgID(RequestContext.get().getOrgId());
    } else {
      logInfo.setOrgID(opLogParameter.getOrgId());
    }
    logInfo.setOpTime(new Date());
    logInfo.setClientType(RequestContext.get().getClient());
    logInfo.setClientIP(RequestContext.get().getLoginIP());
    logInfo.setOpName(opLogParameter.getOperateKey(), opLogParameter.getOperateName());

    // A blank bill number leaves both the modified bill number and the keyword unset.
    if (StringUtils.isNotBlank(opLogParameter.getBillNo())) {
      logInfo.setModifyBillNo(opLogParameter.getBillNo());
      logInfo.setKeyWord(opLogParameter.getBillNo());
    }

    logInfo.setStatus("1");
    if (isDetailLog()) {
      logInfo.setOpDescription(opLogParameter.getDetailMsg());
    } else {
      logInfo.setOpDescription(
          ResManager.loadKDString("操作成功", "FilterLogBuilder_1", "bos-form-core"));
    }
    return logInfo;
  }
}
