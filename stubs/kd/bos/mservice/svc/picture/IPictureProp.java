// Stand-in for the platform's marker of picture properties.
package kd.bos.mservice.svc.picture;

public interface IPictureProp {
}
