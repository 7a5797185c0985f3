// Stand-in for the platform's RadarChart control: a type registered with ControlTypes, nothing more.
package kd.bos.form.chart.radar;

import kd.bos.form.control.Control;

public class RadarChart extends Control {
}
