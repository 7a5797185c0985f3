// Stand-in for the platform's log factory: writes warnings and errors to standard error.
package kd.bos.logging;

public class LogFactory {
    /**
     * This stub prints no info or debug messages and reports debug as disabled, unlike the
     * platform's logger, which records whatever levels its configuration enables.
     */
    public static Log getLog(Class<?> cls) {
        String name = cls.getSimpleName();
        return new Log() {
            private void write(String level, String msg, Object... args) {
                if (!"INFO".equals(level)) {
                    StringBuilder sb = new StringBuilder(String.valueOf(msg));
                    for (Object arg : args) {
                        int i = sb.indexOf("{}");
                        if (i < 0) {
                            break;
                        }
                        sb.replace(i, i + 2, String.valueOf(arg));
                    }
                    System.err.println(level + " " + name + ": " + sb);
                }
            }

            public void info(String msg, Object... args) {
                write("INFO", msg, args);
            }

            public void warn(String msg, Object... args) {
                write("WARN", msg, args);
            }

            public void warn(Throwable t) {
                write("WARN", String.valueOf(t));
            }

            public void error(String msg, Object... args) {
                write("ERROR", msg, args);
            }

            public void error(Throwable t) {
                write("ERROR", String.valueOf(t));
            }

            public void debug(String msg, Object... args) {
            }

            public boolean isDebugEnabled() {
                return false;
            }
        };
    }
}
