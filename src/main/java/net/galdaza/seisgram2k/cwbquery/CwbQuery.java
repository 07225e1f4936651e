package net.galdaza.seisgram2k.cwbquery;

import gov.usgs.anss.cwbqueryclient.CWBQuery;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Properties;
import java.util.TimeZone;

import net.galdaza.seisgram2k.SeisGram2KException;
import net.galdaza.util.ProcessUtil;

/**
 * <p>
 * Title: SeisGram2K CwbQuery
 * </p>
 * <p>
 * Description: runs CwbQuery to get waveform data and writes files
 * into a directory.
 * </p>
 * 
 */

public class CwbQuery {

	/**
	 * SimpleDateFormat for CwbQuery begin time arguments.
	 */
	public final static SimpleDateFormat SIMPLE_DATE_FORMAT_CWB_QUERY = new SimpleDateFormat(
			"yyyy/MM/dd'-'HH:mm:ss.SSS");
	{
		// This is an instance initializer, so the GMT zone is only set once a CwbQuery is
		// constructed; formatting through the static field before that uses the default zone.
		SIMPLE_DATE_FORMAT_CWB_QUERY.setTimeZone(TimeZone.getTimeZone("GMT"));
	}

	/**
	 * Duration is in seconds; it is passed to -d after Math.round, so 1800.4 becomes 1800.
	 */
	public final static double DURATION_DEFAULT = 1800.;

	protected String querySwitch = "";

	protected Calendar beginTime = null;
	protected double duration = DURATION_DEFAULT;

	protected int verbose = 2;
	protected String lastArguments = null;
	protected Properties cwbqueryProperties = null;

	public CwbQuery(String querySwitch, Calendar beginTime, double duration) {

		this.querySwitch = querySwitch;
		this.beginTime = beginTime;
		this.duration = duration;
		// Only the cwbip entry of query.prop in the user's home directory is read here, for the
		// log lines; a missing or unreadable file leaves the properties empty.
		String path = System.getProperty("user.home") + File.separatorChar + "query.prop";
		cwbqueryProperties = new Properties();
		try {
			cwbqueryProperties.load(new FileReader(path));
		} catch (IOException ex) {
			System.out.println(
					"WARNING: CwbQuery: Cannot find or error reading a properties file named: " + path);
		}
	}

	/**
	 * The words of line split at white space, followed by the whole arguments, which may hold
	 * spaces.
	 */
	private static String[] splitAndAppend(String line, String... whole) {
		String[] words = line.split("\\s+");
		String[] args = Arrays.copyOf(words, words.length + whole.length);
		System.arraycopy(whole, 0, args, words.length, whole.length);
		return args;
	}

	/**
	 * Start a thread running CwbQuery in this process that will write the waveform
	 * files to the specified dataType (e.g., "ms", "sac").
	 *
	 * @param dataType
	 * @return directory Path containing waveform files
	 * @throws Exception
	 */
	public Path runCwbQueryInThisProcess(final String dataType) throws Exception {

		// setup temp dir and args
		final Path tempDirPath = Files
				.createTempDirectory("CwbQuery_" + Long.toString(System.currentTimeMillis()/1000L));
		String outputFileTemplate = tempDirPath.toString() + System.getProperty("file.separator")
				+ "%N.%y%M%D.%h%m%S." + dataType;
		// Spaces would split the switch into separate arguments at the whitespace split below, so
		// "IUANMO BHZ00" is passed as "IUANMO.BHZ00".
		String querySwitchString = querySwitch.replace(" ", ".");
		String lineArgs = "-s " + querySwitchString
				+ " -t " + dataType + " -b " + SIMPLE_DATE_FORMAT_CWB_QUERY.format(beginTime.getTime()) + " -d "
				+ Math.round(duration);
		// The argument line is recorded before -o and -q are added, so getLastArguments never
		// shows the temp directory path.
		lastArguments = lineArgs;
		if (verbose < 2) {
			lineArgs += " -q";
		}
		// Splitting on whitespace means any space left in dataType breaks an argument in two;
		// the output template is appended whole after the split.
		final String[] argsFinal = splitAndAppend(lineArgs, "-o", outputFileTemplate);
		if (verbose > 0) {
			System.out.print("INFO: CwbQuery: Running: gov.usgs.anss.cwbqueryclient.CWBQuery"
					+ " with cwbip: " + getCwbIP());
			for (String aString : argsFinal) {
				System.out.print(" " + aString);
			}
			System.out.println();
		}

		// run CwbQuery in its own thread
		Thread cwbQueryThread = new Thread() {
			@Override
			public void run() {
				try {
					// CWBQuery runs on a background thread, so the returned directory may still be
					// empty or partly written when the caller reads it; failures are only printed.
					CWBQuery.main(argsFinal);
				} catch (Exception ex) {
					System.out.println("ERROR: " + ex);
					ex.printStackTrace();
				}
			}
		};

		cwbQueryThread.start();

		// The thread is never joined, so this returns straight after start.
		return tempDirPath;
	}

	/**
	 * Start a separate process and run CwbQuery in that process that will write the
	 * waveform files to the specified dataType (e.g., "ms", "sac").
	 *
	 * @param dataType
	 * @return directory Path containing waveform files
	 * @throws Exception
	 */
	public Path runCwbQueryInSeparateProcess(String dataType) throws Exception {
		String cp = System.getProperty("java.class.path");
		// fall back to working dir, home dir, then current dir if no class path
		if (cp == null || cp.length() < 1) {
			if (verbose > 0) {
				System.out.println("WARNING: CwbQuery: Java java.class.path not available.");
			}
			cp = System.getProperty("user.dir");
			if (cp == null || cp.length() < 1) {
				cp = System.getProperty("user.home");
				if (cp == null || cp.length() < 1) {
					cp = ".";
				}
			}
		}
		if (verbose > 0) {
			System.out.println("INFO: CwbQuery: will look for CWBQuery in: " + cp);
		}
		// The child JVM gets the same class path as this process, so CWBQuery must be resolvable
		// there.
		String cmd = "gov.usgs.anss.cwbqueryclient.CWBQuery";

		// setup temp dir and args
		Path tempDirPath = Files
				.createTempDirectory("CwbQuery_" + Long.toString(System.currentTimeMillis()/1000L));
		String outputFileTemplate = tempDirPath.toString() + System.getProperty("file.separator")
				+ "%N.%y%M%D.%h%m%S." + dataType;
		String querySwitchString = querySwitch.replace(" ", ".");
		String lineArgs = "-s " + querySwitchString
				+ " -t " + dataType + " -b " + SIMPLE_DATE_FORMAT_CWB_QUERY.format(beginTime.getTime()) + " -d "
				+ Math.round(duration);
		lastArguments = lineArgs;
		String[] argsCwbQuery = splitAndAppend(lineArgs, "-o", outputFileTemplate);

		if (verbose < 2) {
			// The -q flag goes on the java command part, so it lands before the CWBQuery arguments
			// in argsAll.
			cmd += " -q";
		}

		// full command line: java command followed by CwbQuery arguments
		String[] cmdRest = cmd.split("\\s+");
		String[] argsNoV = new String[cmdRest.length + 3];
		argsNoV[0] = "java";
		argsNoV[1] = "-cp";
		argsNoV[2] = cp;
		System.arraycopy(cmdRest, 0, argsNoV, 3, cmdRest.length);
		int vl = argsNoV.length;
		int al = argsCwbQuery.length;
		// The merged array is the java command followed by the CWBQuery arguments, for example
		// java -cp X class -s ... -o template.
		String[] argsAll = new String[vl + al];
		System.arraycopy(argsNoV, 0, argsAll, 0, vl);
		System.arraycopy(argsCwbQuery, 0, argsAll, vl, al);
		if (verbose > 0) {
			System.out
					.print("INFO: CwbQuery:  cwbip: " + getCwbIP() + "  Running: ");
			for (String arg : argsAll) {
				System.out.print(" " + arg);
			}
			System.out.println();
		}

		// run CwbQuery as separate process

		ProcessUtil pu = new ProcessUtil();
		pu.exec(argsAll, (verbose >= 1));
		// Any non-blank error output counts as failure, so warnings on the child's error stream
		// also throw.
		if (pu.errorStr != null && pu.errorStr.toString().trim().length() > 0) {
			// This matches the JVM's "Could not find or load main class" message.
			if (pu.errorStr.indexOf("not find or load main") >= 0) { // class not found error
				throw new ClassNotFoundException(System.getProperty("line.separator")
						+ "   Make sure CWBQuery.jar is on the Java CLASSPATH" + ", for example:"
						+ System.getProperty("line.separator")
						+ "      export CLASSPATH=/home/me/java_lib/CWBQuery.jar"
						+ System.getProperty("line.separator")
						+ "   or equivalent on your system." + System.getProperty("line.separator"));
			}
			throw new SeisGram2KException(pu.errorStr.toString());
		}
		return tempDirPath;
	}

	public int getVerbose() {
		return verbose;
	}

	public void setVerbose(int verbose) {
		this.verbose = verbose;
	}

	public String getLastArguments() {
		return lastArguments;
	}
	
	/**
	 * Returns "NOT AVAILABLE" when query.prop lacked cwbip or could not be read.
	 */
	public String getCwbIP() {
		return cwbqueryProperties.getProperty("cwbip", "NOT AVAILABLE");
	}

}
