// Stand-in for the platform's sub-entry grid: a type registered with ControlTypes, nothing more.
package kd.bos.form.control;

public class SubEntryGrid extends EntryGrid {
}
