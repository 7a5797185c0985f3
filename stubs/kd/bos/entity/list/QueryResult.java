// Stand-in for the platform's list query result: the number formats of the queried fields.
package kd.bos.entity.list;

import kd.bos.entity.NumberFormatProvider;

public class QueryResult {
    private NumberFormatProvider numberFormatProvider;

    public NumberFormatProvider getNumberFormatProvider() {
        return numberFormatProvider;
    }

    public void setNumberFormatProvider(NumberFormatProvider numberFormatProvider) {
        this.numberFormatProvider = numberFormatProvider;
    }
}
