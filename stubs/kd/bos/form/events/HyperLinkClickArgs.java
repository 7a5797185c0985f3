// Stand-in for the platform's arguments of a list hyperlink click (only named here).
package kd.bos.form.events;

public class HyperLinkClickArgs {
}
