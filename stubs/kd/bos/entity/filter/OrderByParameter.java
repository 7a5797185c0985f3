// Stand-in for the platform's order-by parameter: the sort fields a sort request names, in order.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

public class OrderByParameter {
    private final List<OrderByField> orderByFields = new ArrayList<>();

    public void addOrderByField(OrderByField orderByField) {
        orderByFields.add(orderByField);
    }

    public List<OrderByField> getOrderByFields() {
        return orderByFields;
    }
}
