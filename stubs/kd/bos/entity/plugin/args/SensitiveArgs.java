// Stand-in for the platform's arguments before sensitive values are masked (only named here).
package kd.bos.entity.plugin.args;

public class SensitiveArgs {
}
