/*
 * Stand-in for the debug switches of the bundled HTML browser library (not in this project):
 * only the members that ice.util.encoding calls. Both switches are off; the methods print to
 * System.err.
 */
package ice.debug;

public class Debug {

    /** Report caught exceptions. */
    public static boolean ex = false;

    /** Report trace messages. */
    public static boolean trace = false;

    public static void ex(Throwable t) {
        t.printStackTrace();
    }

    public static void trace(String message) {
        System.err.println(message);
    }

    /** Reports a state that should not be reached. */
    public static void bug() {
        new Throwable("bug").printStackTrace();
    }
}
