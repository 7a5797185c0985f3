// Stand-in for the platform's message posted to an embedded frame.
package kd.bos.entity;

public class IFrameMessage {
}
