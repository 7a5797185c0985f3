/*
 * The control type of a mobile bill list with a tree of groups, registered in CoreControlTypes; it
 * adds nothing to MobileList.
 */
package kd.bos.list;

/**
 * Mobile bill list with a tree of groups.
 */
public class MobileTreeList extends MobileList {
}
