// Stand-in for the platform's tree report result mode after a header filter: keep the tree or show matches flat.
package kd.bos.entity.report;

public enum TreeDataMode {
    TREE, FLAT
}
