// Stand-in for the platform's list filter model, which the filter container creates by class name.
package kd.bos.mvc.list;

import kd.bos.filter.FilterModel;

public class ListFilterModel extends FilterModel {
}
