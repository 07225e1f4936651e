package syririo.misc;

public class Pause
{
	/**
	 * Sleeps for the given number of milliseconds; an interruption ends the pause early.
	 */
	public static void pause(long millis)
	{
		// A caught interruption leaves the thread's interrupt status cleared.
		try {Thread.sleep(millis);} catch (InterruptedException ex) {};
	}
}
