// Stand-in for the platform's PieChart control: a type registered with ControlTypes, nothing more.
package kd.bos.form.chart;

import kd.bos.form.control.Control;

public class PieChart extends Control {
}
