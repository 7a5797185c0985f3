/*
 * Contract for saving and reading list sort settings; dataChanged defaults to false.
 */
package kd.bos.form.plugin;

import java.util.List;

import kd.bos.list.FieldSort;

public interface IListSortSetting {
	public List<FieldSort> saveSortSetting(String isGlobal);

	public List<FieldSort> getSortSetting();

	default boolean dataChanged() {
		return false;
	};
}
