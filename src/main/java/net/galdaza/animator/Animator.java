package net.galdaza.animator;

/**
 * A thread that animates an AnimatorClient, asking it for a new frame at a fixed interval.
 */
public class Animator implements Runnable
{

    protected AnimatorClient client;

    protected int direction;

    /** Time between frames in milliseconds. */
    protected long deltaMilliSec;

    /** Extra time at the end of each pass through the samples, in milliseconds. */
    protected long endPauseMilliSec;

    protected volatile boolean running = true;

    protected boolean paused = false;

    /**
     * The thread is bound to this object when it is built, so start() can succeed only once; a
     * second call throws IllegalThreadStateException.
     */
    protected Thread thread = new Thread(this);

    /**
     * @param direction 0 forward, otherwise backward.
     * @param deltaMilliSec time between frames.
     * @param endPauseMilliSec extra time at the end of each pass.
     */
    public Animator(AnimatorClient client, int direction, int deltaMilliSec, int endPauseMilliSec)
    {
        this.client = client;
        this.direction = direction;
        this.deltaMilliSec = deltaMilliSec;
        this.endPauseMilliSec = endPauseMilliSec;
    }

    public void run()
    {
        // Both conditions are checked once per frame, so closing the client window ends the loop
        // after at most one more frame and sleep.
        while (running && client.isActivated())
        {
            synchronized (this)
            {
                // Both flags are tested again after each wake-up, because pause(false) and
                // stopRunning() both call notifyAll.
                while (paused && running)
                {
                    try
                    {
                        wait();
                    }
                    catch (InterruptedException e) {}
                }
            }
            if (!running)
                break;
            boolean endFlag = client.paintNextFrame(direction, deltaMilliSec);
            try
            {
                // An interrupt only cuts the current sleep or wait short; it is swallowed, so the
                // loop goes on until running is false.
                Thread.sleep(endFlag ? deltaMilliSec + endPauseMilliSec : deltaMilliSec);
            }
            catch (InterruptedException e) {}
        }
    }

    public void setDirection(int direction)
    {
        this.direction = direction;
    }

    /** Halve the time between frames. */
    public void increaseRate()
    {
        // Integer halving: 3 becomes 1, and 1 becomes 0, which makes the frames follow each other
        // without any sleep.
        deltaMilliSec /= 2;
    }

    /** Double the time between frames. */
    public void decreaseRate()
    {
        // A zero interval is brought back to 1 ms here, because doubling 0 would leave it at 0.
        deltaMilliSec = deltaMilliSec < 1 ? 1 : 2 * deltaMilliSec;
    }

    public synchronized void pause(boolean paused)
    {
        this.paused = paused;
        notifyAll();
    }

    public void resume()
    {
        pause(false);
    }

    /** End the animation; the thread ends after its current frame. */
    public synchronized void stopRunning()
    {
        running = false;
        notifyAll();
    }

    public void start()
    {
        thread.start();
    }

    public void interrupt()
    {
        thread.interrupt();
    }

    public boolean isAlive()
    {
        return thread.isAlive();
    }

    public void setPriority(int priority)
    {
        thread.setPriority(priority);
    }

}
