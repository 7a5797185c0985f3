// Stand-in for the platform's marker of a list grid's design-time control.
package kd.bos.metadata.form;

public interface IListGridViewAp {
}
