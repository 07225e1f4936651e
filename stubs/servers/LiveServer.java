/*
 * Stand-in server base (not part of the program): serves the traces of an SG2K ASCII file as
 * live data on a loopback port. Sample k of a trace of n samples is at time0 + k * sampleInt
 * with the value of sample k mod n of the file, where time0 is n samples before the server
 * started: at start the whole file lies in the past, then the file's samples go on again and
 * again as time goes.
 */
package servers;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import net.galdaza.seis.SeisDataASCII;

import sdsu.io.ASCIIInputStream;

public abstract class LiveServer implements Runnable, Closeable {

    protected String[] network, station, location, channel;
    protected float[][] samples;
    protected double[] sampleInt;
    /** time of sample 0 of each trace (s since 1970-01-01 UTC) */
    protected double[] time0;
    protected ServerSocket serverSocket;

    /**
     * Reads the traces of the file (names from its headers network=, sta=, loc=, chan=) and
     * listens on the port of the loopback address (0 for a free port).
     */
    public LiveServer(String fileName, int port) throws Exception {
        Vector traces = new Vector();
        ASCIIInputStream in = new ASCIIInputStream(new FileInputStream(fileName));
        while (!in.eof()) {
            SeisDataASCII sd = new SeisDataASCII();
            sd.read(in);
            traces.addElement(sd);
        }
        in.close();
        int n = traces.size();
        network = new String[n];
        station = new String[n];
        location = new String[n];
        channel = new String[n];
        samples = new float[n][];
        sampleInt = new double[n];
        time0 = new double[n];
        double now = Math.floor(System.currentTimeMillis()) / 1000.0;
        for (int i = 0; i < n; i++) {
            SeisDataASCII sd = (SeisDataASCII) traces.elementAt(i);
            network[i] = name(sd.channel.network, "XX");
            station[i] = name(sd.channel.staName, "XXX");
            location[i] = name(sd.channel.locName, "");
            channel[i] = name(sd.channel.chanName, "XXX");
            samples[i] = sd.timeSeries.getSampleAsFloat();
            sampleInt[i] = sd.timeSeries.sampleInt;
            time0[i] = now - samples[i].length * sampleInt[i];
        }
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    protected static String name(String name, String undefined) {
        return name == null || name.equals("?") ? undefined : name;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Accepts connections in a daemon thread. */
    public void start() {
        Thread thread = new Thread(this, getClass().getName());
        thread.setDaemon(true);
        thread.start();
    }

    /** Accepts connections, each served in a thread of its own, until closed. */
    public void run() {
        System.out.println(getClass().getName() + ": serving " + samples.length + " traces on port " + getPort());
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                Thread thread = new Thread() {
                    public void run() {
                        try {
                            serve(socket);
                        } catch (Exception e) {
                            // the client went away
                        } finally {
                            try {
                                socket.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                };
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    protected abstract void serve(Socket socket) throws Exception;

    public void close() throws IOException {
        serverSocket.close();
    }

    /** number of samples of a trace up to a time */
    protected long numSamples(int i, double time) {
        return (long) Math.floor((time - time0[i]) / sampleInt[i] + 1.0e-6) + 1;
    }

    protected float sample(int i, long k) {
        return samples[i][(int) (k % samples[i].length)];
    }

    protected double sampleTime(int i, long k) {
        return time0[i] + k * sampleInt[i];
    }

    protected static double now() {
        return System.currentTimeMillis() / 1000.0;
    }

}
