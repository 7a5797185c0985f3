// Stand-in for the platform's sub-entry grid embedded in its entry: a type registered with ControlTypes, nothing more.
package kd.bos.form.control;

public class EmbedSubEntryGrid extends SubEntryGrid {
}
