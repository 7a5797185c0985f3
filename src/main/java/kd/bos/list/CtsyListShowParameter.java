/*
 * The registered show parameter type of a customised list form; it adds nothing to
 * ListShowParameter.
 */
package kd.bos.list;

/**
 * Parameters of a customised list form to open.
 */
public class CtsyListShowParameter extends ListShowParameter {
}
