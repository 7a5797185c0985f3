// Stand-in for the platform's control tips.
package kd.bos.entity;

public class Tips {
}
