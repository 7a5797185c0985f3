// Stand-in for the platform's user service of a page, handed to the filter object.
package kd.bos.service;

public interface IUserService {
    public static class StandIn implements IUserService {
    }
}
