package kd.bos.list;

/**
 * The bill list of a mobile form.
 */
public class MobileList extends BillList {
}
