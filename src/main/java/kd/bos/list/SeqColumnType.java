/*
 * The kind of sequence a list column shows: none, the bill's row sequence or an entry row sequence.
 */
package kd.bos.list;

/**
 * Kind of sequence a list column shows: none, the bill's row sequence or an entry row sequence.
 */
public enum SeqColumnType {
    NotSeq,
    EntitySeq,
    EntryEntitySeq
}
