package core.lang.concurrent;

/**
 * Simple signals for waiting on another thread.
 */
public final class Signals
{
    /** A flag that await() waits on until it is set true. */
    public static final class BooleanSignal
    {
        private boolean value;

        public synchronized void set(boolean value)
        {
            this.value = value;
            notifyAll();
        }

        /** Waits until the flag is true; an interrupt ends the wait early. */
        public synchronized void await()
        {
            try
            {
                while (!value) wait();
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
        }
    }
}
