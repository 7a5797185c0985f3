/*
 * Supplies a design-time list column whose only specialisation is that its runtime control is an
 * AdminDivisionListColumn.
 */
package kd.bos.metadata.list;

import kd.bos.list.AdminDivisionListColumn;
import kd.bos.list.ListColumn;

public class AdminDivisionListColumnAp extends ListColumnAp {

	@Override
	protected ListColumn createRuntimeControl() {
		return new AdminDivisionListColumn();
	}
}
