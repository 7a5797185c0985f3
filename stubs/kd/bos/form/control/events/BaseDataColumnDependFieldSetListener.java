// Stand-in for the platform's listener that sets which fields base data filter columns depend on.
package kd.bos.form.control.events;

public interface BaseDataColumnDependFieldSetListener {
    void dependFieldSet(BaseDataColumnDependFieldSetEvent evt);
}
