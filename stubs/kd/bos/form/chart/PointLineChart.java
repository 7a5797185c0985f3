// Stand-in for the platform's PointLineChart control: a type registered with ControlTypes, nothing more.
package kd.bos.form.chart;

import kd.bos.form.control.Control;

public class PointLineChart extends Control {
}
