/*
 * Supplies a fixed timeout of 86,410,000 ms, which is 24 hours and 10 seconds.
 */
package app.claims2;

public abstract class TimeoutConfig {

    public static int getTimeoutMillis(){
        return 86410000;
    }
}
