/*
 * Replacement for the SeedLink client library's connection state (the library is not served).
 */
package nl.knmi.orfeus.seedlink;

public class SLState {

    /** true from an INFO request until the last packet of its reply */
    public boolean expect_info = false;

}
