package kd.bos.list;

/**
 * Parameters of a customised list form to open.
 */
public class CtsyListShowParameter extends ListShowParameter {
}
