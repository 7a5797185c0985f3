// Stand-in for the platform's PaperSetting.
package kd.bos.entity.print;

public class PaperSetting {
}
