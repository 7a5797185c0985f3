// Stand-in for the platform's set of primary-key snapshots of a stored entity.
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.List;

public class PkSnapshotSet {
    public final List<PkSnapshot> Snapshots = new ArrayList<>();
}
