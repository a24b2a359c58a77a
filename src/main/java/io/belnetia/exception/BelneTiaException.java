/*
 * An unchecked exception that carries only a message, so callers need not declare or catch it.
 */
package io.belnetia.exception;

public class BelneTiaException extends RuntimeException {
    public BelneTiaException(String message) {
        super(message);
    }
}
