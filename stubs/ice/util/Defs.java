/*
 * Stand-in for the shared constants of the bundled HTML browser library (not in this project):
 * only the member that ice.util.encoding calls.
 */
package ice.util;

public class Defs {

    public static final byte[] EMPTY_BYTE_ARRAY = new byte[0];
}
