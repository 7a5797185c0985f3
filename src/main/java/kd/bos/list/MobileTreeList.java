package kd.bos.list;

/**
 * Mobile bill list with a tree of groups.
 */
public class MobileTreeList extends MobileList {
}
