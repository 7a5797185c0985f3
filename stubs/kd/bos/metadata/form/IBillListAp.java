// Stand-in for the platform's marker of a bill list's design-time control.
package kd.bos.metadata.form;

public interface IBillListAp {
}
