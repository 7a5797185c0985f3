// Stand-in for the platform's report tree data: the flat node list a report tree shows.
package kd.bos.entity.report;

import java.util.List;

import kd.bos.entity.tree.TreeNode;

public class TreeModel {
    private final List<TreeNode> nodes;

    public TreeModel(List<TreeNode> nodes) {
        this.nodes = nodes;
    }

    public List<TreeNode> getNodes() {
        return nodes;
    }
}
