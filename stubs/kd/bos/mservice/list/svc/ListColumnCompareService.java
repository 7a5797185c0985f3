// Stand-in for the platform's list column service of the region column: the same service as the approver column's.
package kd.bos.mservice.list.svc;

public class ListColumnCompareService extends kd.bos.mservice.list.ListColumnCompareService {
}
