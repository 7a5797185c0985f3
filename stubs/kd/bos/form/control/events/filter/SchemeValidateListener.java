// Stand-in for the platform's listener that may reject a filter scheme before it is saved.
package kd.bos.form.control.events.filter;

public interface SchemeValidateListener {
    boolean validate(FilterSchemeDto filterSchemeDto);
}
