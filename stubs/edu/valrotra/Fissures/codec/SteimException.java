/*
 * Replacement for the SEED record library's Steim exception (the library is not served): thrown
 * when Steim compressed data cannot be decoded.
 */
package edu.valrotra.Fissures.codec;

public class SteimException extends Exception {

    public SteimException(String message) {
        super(message);
    }
}
