/*
 * Renders the color picker column as a card field. It overwrites the base map's type with
 * "cardfield", uses the list field id as the data index when present, and attaches an editor
 * carrying the color display style.
 */
package kd.bos.metadata.list;

import java.util.Map;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class CardColorPickerListColumnAp extends ColorPickerListColumnAp {
	private static final long serialVersionUID = 7414636261378077220L;

	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = super.createControl();
		ctl.put("type", "cardfield");
		if (getListFieldId() != null) {
			ctl.put("dataIndex", getListFieldId());
		}
		Map<String, Object> editor = this.createEditor();
		// A style of 0 is left out of the editor map.
		if (getColorDisplayStyle() != 0) {
			editor.put("cds", getColorDisplayStyle());
		}
		ctl.put("editor", editor);
		return ctl;
	}
}
