// Stand-in for the platform's report filter panel configuration (cached as JSON).
package kd.bos.entity.report;

import java.io.Serializable;

public class ReportFilterConfig implements Serializable {
}
