/*
 * The design-time holder of the ids of the fields a bill list sums, registered in CoreControlTypes;
 * BillListAp hands it to the BillList. It has no members of its own.
 */
package kd.bos.list;

import java.io.Serializable;

/**
 * Design-time holder of the ids of the fields a bill list sums.
 */
public class SummaryFieldIds implements Serializable {

    private static final long serialVersionUID = 1L;
}
