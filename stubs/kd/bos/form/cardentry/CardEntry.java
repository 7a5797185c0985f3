// Stand-in for the platform's entry shown as cards: a type registered with ControlTypes, nothing more.
package kd.bos.form.cardentry;

import kd.bos.form.control.EntryGrid;

public class CardEntry extends EntryGrid {
}
