/*
 * Mutable values shared across the process; both accuracy fields read 0 until assigned.
 */
package com.alvivex.leads.common;

public class Parameters {
    public static int GPS_ACCURACY;
    public static int NETWORK_ACCURACY;
    public static int PAGE_SIZE = 25;
}
