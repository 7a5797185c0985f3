// Stand-in for the platform's metadata error: one message recorded while building metadata.
package kd.bos.metadata.exception;

public class ErrorInfo {
    private final String message;

    public ErrorInfo(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return message;
    }
}
