/*
 * Replacement for the SEED record library's exception (the library is not served): thrown when
 * SEED blockettes or data cannot be read.
 */
package edu.valrotra.Fissures.seed.exception;

public class SeedException extends Exception {

    public SeedException(String message) {
        super(message);
    }
}
