package kd.bos.list;

/**
 * Primary key of a bill a linked query opens the list with.
 */
public class LinkQueryPkId {
}
