package kd.bos.list;

/**
 * Parameters of a customised mobile list form to open.
 */
public class CtsyMobileListShowParameter extends MobileListShowParameter {
}
