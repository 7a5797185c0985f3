// Stand-in for the platform's design-time multi-select base data field.
package kd.bos.metadata.entity.businessfield;

public class MulBasedataField extends BasedataField {
}
