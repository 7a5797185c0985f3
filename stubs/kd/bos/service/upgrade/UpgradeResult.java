// Stand-in for the platform's result of an upgrade step: nothing is read from it here.
package kd.bos.service.upgrade;

public class UpgradeResult {
}
