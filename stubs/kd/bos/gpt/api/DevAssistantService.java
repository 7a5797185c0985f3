// Stand-in for the platform's development assistant service (fetched, nothing called on it).
package kd.bos.gpt.api;

public interface DevAssistantService {
    public static class StandIn implements DevAssistantService {
    }
}
