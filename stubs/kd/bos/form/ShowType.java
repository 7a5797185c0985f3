// Stand-in for the platform's form show types and message kinds.
package kd.bos.form;

public enum ShowType {
    Modal, MainNewTabPage, Floating, NonModal, InContainer,
    SHOW_ERROR_NOTIFICATION, SHOW_TIP_NOTIFICATION, SHOW_ERROR_MESSAGE, SHOW_MESSAGE, SHOW_NOTIFICATION_MSG
}
