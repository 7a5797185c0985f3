// Stand-in for the platform's tree sub-entry grid: a type registered with ControlTypes, nothing more.
package kd.bos.form.control;

public class TreeSubEntryGrid extends SubEntryGrid {
}
