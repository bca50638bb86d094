/*
 * Unchecked exception that, when built from a QTException, keeps it as the cause and reuses its
 * message.
 */
package quicktime;

/**
 * An unchecked error: an unsupported platform, or a QTException where no checked one may be thrown.
 */
public class QTRuntimeException extends RuntimeException {
    public QTRuntimeException(String message) {
        super(message);
    }

    public QTRuntimeException(QTException cause) {
        super(cause.getMessage(), cause);
    }
}
