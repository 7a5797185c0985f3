// Stand-in for the platform's QingAnalysisCard control: a type registered with ControlTypes, nothing more.
package kd.bos.form.control;

public class QingAnalysisCard extends Control {
}
