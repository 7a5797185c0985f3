/*
 * The control type of a primary key of a bill a linked query opens the list with, registered in
 * CoreControlTypes; it holds nothing of its own.
 */
package kd.bos.list;

/**
 * Primary key of a bill a linked query opens the list with.
 */
public class LinkQueryPkId {
}
