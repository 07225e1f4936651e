package net.galdaza.earthworm;

/**
 * WaveserverException
 * 
 * An Earthworm wave server cannot be used: no address, or no stream of it matches the selectors.
 */
public class WaveserverException extends Exception {

    /**
     * This is a checked exception kept apart from IOException, so callers handle an unusable
     * server separately.
     */
    public WaveserverException(String message) {
        super(message);
    }

}
