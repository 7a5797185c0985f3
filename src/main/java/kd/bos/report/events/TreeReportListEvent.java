/*
 * Mutable settings that mark a report list as a tree, name the column the tree expands on, and
 * pick the TreeDataMode for col2ndResultMode. The defaults are not a tree, no expand column and
 * TREE mode. Unlike the other events here, it is not Serializable.
 */
package kd.bos.report.events;

import kd.bos.entity.report.TreeDataMode;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class TreeReportListEvent {
	private boolean is_TreeReportList = false;
	private String treeExpandColId;

	public boolean isTreeReportList() {
		return is_TreeReportList;
	}

	public void setTreeReportList(boolean isTreeReportList) {
		this.is_TreeReportList = isTreeReportList;
	}

	public String getTreeExpandColId() {
		return treeExpandColId;
	}

	public void setTreeExpandColId(String treeExpandColId) {
		this.treeExpandColId = treeExpandColId;
	}
	
	private TreeDataMode col2ndResultMode = TreeDataMode.TREE;
	
	public TreeDataMode getCol2ndResultMode() {
		return col2ndResultMode;
	}
	
	public void setCol2ndResultMode(TreeDataMode col2ndResultMode) {
		this.col2ndResultMode = col2ndResultMode;
	}
	
}
