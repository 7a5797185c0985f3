// Stand-in for the platform's contract of a function-parameter editor: checks and returns the setting the expression editor inserts.
package kd.bos.form.func;

public interface IFuncParamEditor {
    Boolean checkSetting(StringBuilder msgBuilder);

    String getSetting();
}
