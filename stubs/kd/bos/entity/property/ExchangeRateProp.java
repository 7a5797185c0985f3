// Stand-in for the platform's exchange rate property.
package kd.bos.entity.property;

public class ExchangeRateProp extends DecimalProp {
}
