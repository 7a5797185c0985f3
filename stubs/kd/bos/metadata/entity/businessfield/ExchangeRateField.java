// Stand-in for the platform's design-time exchange rate field.
package kd.bos.metadata.entity.businessfield;

import kd.bos.metadata.entity.commonfield.DecimalField;

public class ExchangeRateField extends DecimalField {
}
