// Stand-in for the platform's arguments that ask for a list's entity type (only named here).
package kd.bos.entity.datamodel.events;

public class GetEntityTypeEventArgs {
}
