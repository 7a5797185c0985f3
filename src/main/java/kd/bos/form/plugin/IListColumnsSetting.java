/*
 * Contract for saving and loading list column settings; dataChanged defaults to false.
 */
package kd.bos.form.plugin;

import java.util.List;
import java.util.Map;

public interface IListColumnsSetting {

	public Map<String, Object> saveListColumnsSetting(String isGlobal);

	public List<Map<String, Object>> getUserListColumnsSetting();

	default boolean dataChanged() {
		return false;
	};
}
