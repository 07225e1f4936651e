package net.galdaza.seisgram2k;

/**
 * SeisGram2KException
 * 
 * Thrown when the program cannot do what it is asked to, e.g. read data of an unknown format or
 * parse the parameters of a data monitor.
 */
public class SeisGram2KException extends Exception {

    public SeisGram2KException(String message) {
        super(message);
    }

}
