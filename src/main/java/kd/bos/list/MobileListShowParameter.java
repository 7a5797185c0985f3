/*
 * The parameters of a mobile list form to open; besides those of ListShowParameter it keeps where
 * on the screen the form appears.
 */
package kd.bos.list;

import kd.bos.bill.MobileFormPosition;

/**
 * Parameters of a mobile list form to open; adds where on the screen the form appears.
 */
public class MobileListShowParameter extends ListShowParameter {

    private static final long serialVersionUID = 1L;

    private MobileFormPosition position;

    public void setPosition(MobileFormPosition position) {
        this.position = position;
    }
}
