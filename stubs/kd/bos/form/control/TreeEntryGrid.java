// Stand-in for the platform's tree entry grid: a type registered with ControlTypes, nothing more.
package kd.bos.form.control;

public class TreeEntryGrid extends EntryGrid {
}
