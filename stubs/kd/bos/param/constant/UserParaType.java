// Stand-in for the platform's kinds of user option parameters.
package kd.bos.param.constant;

public enum UserParaType {
    GRID
}
