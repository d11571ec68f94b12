package t0;

/**
 * A dispatched request that result factories receive.
 */
public class Dispatch {
}
