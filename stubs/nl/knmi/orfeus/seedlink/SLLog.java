/*
 * Replacement for the SeedLink client library's log (the library is not served): writes log and
 * error messages up to a verbosity level to print streams, with prefixes.
 */
package nl.knmi.orfeus.seedlink;

import java.io.PrintStream;

public class SLLog {

    protected int verbosity;
    protected PrintStream log;
    protected String logPrefix;
    protected PrintStream err;
    protected String errPrefix;

    /**
     * @param verbosity messages of a higher verbosity are not written
     * @param log, logPrefix stream and prefix of log messages (null for System.out, "")
     * @param err, errPrefix stream and prefix of error messages (null for System.err, "error: ")
     */
    public SLLog(int verbosity, PrintStream log, String logPrefix, PrintStream err, String errPrefix) {
        this.verbosity = verbosity;
        this.log = log != null ? log : System.out;
        this.logPrefix = logPrefix != null ? logPrefix : "";
        this.err = err != null ? err : System.err;
        this.errPrefix = errPrefix != null ? errPrefix : "error: ";
    }

    public void log(boolean isError, int verbosity, String message) {
        if (isError) {
            err.println(errPrefix + message);
        } else if (verbosity <= this.verbosity) {
            log.println(logPrefix + message);
        }
    }

}
