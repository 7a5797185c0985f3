// Stand-in for the platform's marker of attachment fields.
package kd.bos.mservice.svc.attach;

public interface IAttachmentField {
}
