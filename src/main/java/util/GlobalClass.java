package util;

/** The app's shared state holder; Graph_updated only creates it. */
public class GlobalClass {
}
