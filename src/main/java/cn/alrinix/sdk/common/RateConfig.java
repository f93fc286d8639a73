/*
 * Keeps fixed integer values and command code strings as constants for other code to read, with no
 * state or logic.
 */
package cn.alrinix.sdk.common;

public class RateConfig {
    /**
     * These ints are compile-time constants, so Java copies their values into the classes that use
     * them, and those classes must be recompiled after a change.
     */
    public final static int registRate = 10000;
    public final static int registDetailInfoRate = 10000;
    public final static int logoutRate = 10000;
    public final static int receiveMoRate = 5000;
    public final static int receiveReportRate = 2000;

    /**
     * Declaration order here does not follow the numeric suffixes.
     */
    public static final String command_C001 = "C001";
    public static final String command_C004 = "C004";
    public static final String command_C005 = "C005";
    public static final String command_C006 = "C006";
    public static final String command_C007 = "C007";
    public static final String command_C009 = "C009";
    public static final String command_C010 = "C010";
    public static final String command_C008 = "C008";
    public static final String command_C013 = "C013";
    public static final String command_C015 = "C015";
    public static final String command_C014 = "C014";
    public static final String command_C016 = "C016";

}
