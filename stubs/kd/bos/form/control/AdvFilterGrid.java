// Stand-in for the platform's advanced filter grid: a type registered with ControlTypes, nothing more.
package kd.bos.form.control;

public class AdvFilterGrid extends FilterGrid {
}
