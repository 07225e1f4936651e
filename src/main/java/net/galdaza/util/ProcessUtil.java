package net.galdaza.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * <p>ProcessUtil
 * <p>Runs a command as a separate process and keeps what it writes to its error stream.
 */
public class ProcessUtil {

    /** What the last process run wrote to its error stream; null before the first run. */
    public StringBuffer errorStr = null;

    public ProcessUtil() {
    }

    /**
     * Runs command (program and arguments) and waits for its end. Its standard output is written
     * to System.out if verbose, else dropped; its error output is kept in errorStr.
     */
    public void exec(String[] command, boolean verbose) throws IOException, InterruptedException {
        final Process process = Runtime.getRuntime().exec(command);
        final StringBuffer errors = new StringBuffer();
        // Set before any reading, so errorStr refers to this run's buffer even if a read throws.
        errorStr = errors;
        // the error stream is read on its own thread, so that neither stream can fill and block
        // the process
        Thread errorReader = new Thread() {
            public void run() {
                try {
                    copyLines(process.getErrorStream(), errors, false);
                } catch (IOException e) {
                    errors.append(e.toString());
                }
            }
        };
        errorReader.start();
        // Output is read to its end even when not printed, so the process cannot block on a full
        // pipe.
        copyLines(process.getInputStream(), null, verbose);
        // Joined before waitFor, so errorStr holds all error output by the time exec returns.
        errorReader.join();
        process.waitFor();
    }

    protected static void copyLines(InputStream in, StringBuffer sb, boolean print) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String line;
        while ((line = reader.readLine()) != null) {
            if (sb != null) {
                // Each line is stored with the platform line separator, whatever line ending the
                // process wrote.
                sb.append(line).append(System.getProperty("line.separator"));
            }
            if (print) {
                System.out.println(line);
            }
        }
        reader.close();
    }

}
