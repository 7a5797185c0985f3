/*
 * The control type of the bill list of a mobile form, registered in CoreControlTypes; it adds
 * nothing to BillList.
 */
package kd.bos.list;

/**
 * The bill list of a mobile form.
 */
public class MobileList extends BillList {
}
