// Stand-in for the platform's entry grid: a type registered with ControlTypes, nothing more.
package kd.bos.form.control;

public class EntryGrid extends AbstractGrid {
}
