// Stand-in for the platform's QingAnalysis control: a type registered with ControlTypes, nothing more.
package kd.bos.form.control;

public class QingAnalysis extends Control {
}
