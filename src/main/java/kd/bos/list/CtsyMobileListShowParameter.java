/*
 * The registered show parameter type of a customised mobile list form; it adds nothing to
 * MobileListShowParameter.
 */
package kd.bos.list;

/**
 * Parameters of a customised mobile list form to open.
 */
public class CtsyMobileListShowParameter extends MobileListShowParameter {
}
