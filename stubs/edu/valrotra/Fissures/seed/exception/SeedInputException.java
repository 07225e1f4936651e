/*
 * Replacement for the SEED record library's input exception (the library is not served): a
 * SeedException about values given to the library.
 */
package edu.valrotra.Fissures.seed.exception;

public class SeedInputException extends SeedException {

    public SeedInputException(String message) {
        super(message);
    }
}
