// Stand-in for the platform's ModelAssetPortal control: a type registered with ControlTypes, nothing more.
package kd.bos.form.control;

public class ModelAssetPortal extends Control {
}
