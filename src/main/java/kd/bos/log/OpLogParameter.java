/*
 * Immutable holder for one operation log entry: organization, application, bill form, operation
 * key and name, bill number, and detail text. All values are fixed at construction and read by
 * OpLogServiceUtils when it builds the log record. Nothing here rejects null, and a null or zero
 * orgId is replaced there by the request's organization.
 */
package kd.bos.log;

/** 展示审计日志及信息展示到审计日志列表中使用的实体类
 */
public final class OpLogParameter {

  private final Long orgId;
  private final String appId;
  private final String billFormId;
  private final String operateKey;
  private final String operateName;
  private final String billNo;
  private final String detailMsg;

  public OpLogParameter(final Long orgId,
      final String appId,
      final String billFormId,
      final String operateKey,
      final String operateName,
      final String billNo,
      final String detailMsg) {
    this.orgId = orgId;
    this.appId = appId;
    this.billFormId = billFormId;
    this.operateKey = operateKey;
    this.operateName = operateName;
    this.billNo = billNo;
    this.detailMsg = detailMsg;
  }

  public Long getOrgId() {
    return orgId;
  }

  public String getAppId() {
    return appId;
  }

  public String getBillFormId() {
    return billFormId;
  }

  public String getOperateKey() {
    return operateKey;
  }

  public String getOperateName() {
    return operateName;
  }

  public String getBillNo() {
    return billNo;
  }

  public String getDetailMsg() {
    return detailMsg;
  }

}
