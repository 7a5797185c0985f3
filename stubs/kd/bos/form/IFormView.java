// Stand-in for the platform's form view: the page that hosts the controls, its services and messages.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

public interface IFormView {
    String getPageId();

    String getEntityId();

    IPageCache getPageCache();

    <T> T getService(Class<T> serviceClass);

    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    <T extends Control> T getControl(String key);

    void showForm(FormShowParameter parameter);

    void showMessage(String message);

    void showErrMessage(String message, String title);

    void showTipNotification(String message);

    void showErrorNotification(String message);

    void showSuccessNotification(String message);

    void setVisible(Boolean visible, String... keys);

    IFormView getParentViewNoPlugin();

    IFormView getView(String pageId);

    void invokeOperation(String operationKey);

    void showConfirm(String message, MessageBoxOptions options, ConfirmTypes confirmType, ConfirmCallBackListener listener);

    void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes confirmType, ConfirmCallBackListener listener);

    void showOperationResult(OperationResult result, String title);
}
