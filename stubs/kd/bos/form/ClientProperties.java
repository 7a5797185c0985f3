// Stand-in for the platform's names of client control properties.
package kd.bos.form;

public class ClientProperties {
    public static final String CheckBoxOnly = "checkboxonly";
    public static final String CheckKeepSelect = "chkkeepselect";
}
