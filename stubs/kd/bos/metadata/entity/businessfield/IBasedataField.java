// Stand-in for the platform's marker of design-time fields that refer to base data.
package kd.bos.metadata.entity.businessfield;

public interface IBasedataField {
}
