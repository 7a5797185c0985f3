// Stand-in for the platform's runtime form metadata built from a form's design metadata.
package kd.bos.metadata.form;

public class RuntimeFormMeta {
}
