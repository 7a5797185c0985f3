// Stand-in for the platform's logger interface.
package kd.bos.logging;

public interface Log {
    void info(String msg, Object... args);

    void warn(String msg, Object... args);

    void warn(Throwable t);

    void error(String msg, Object... args);

    void error(Throwable t);

    void debug(String msg, Object... args);

    boolean isDebugEnabled();
}
