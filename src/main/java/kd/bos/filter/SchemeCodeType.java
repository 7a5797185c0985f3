/*
 * How the condition rows of a filter scheme are sent to the client; BASE64, the stored form, is the
 * only kind.
 */
package kd.bos.filter;

/**
 * How the condition rows of a filter scheme are encoded when a scheme is sent to the client.
 */
public enum SchemeCodeType {
    /**
     * The rows as stored: a Base64 string of the serialized row list.
     */
    BASE64
}
