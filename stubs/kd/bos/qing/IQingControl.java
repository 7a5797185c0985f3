// Stand-in for the platform's marker of controls that host an analysis (Qing) page.
package kd.bos.qing;

public interface IQingControl {
}
