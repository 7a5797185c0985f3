// Stand-in for the platform's CarouselFigure control: a type registered with ControlTypes, nothing more.
package kd.bos.form.control;

public class CarouselFigure extends Control {
}
