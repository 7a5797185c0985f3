// Stand-in for the platform's stored form of design-time entity metadata (named only as the type read).
package kd.bos.metadata.entity;

public class DesignEntityMeta {
}
