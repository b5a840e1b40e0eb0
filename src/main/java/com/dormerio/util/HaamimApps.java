/*
 * String constants whose values equal their own field names; they are public and static but not
 * final, so any code can reassign them.
 */
package com.dormerio.util;

public class HaamimApps
{
    public static String baharequran = "baharequran";
    public static String nafsemotmaene = "nafsemotmaene";
    public static String ravankhani = "ravankhani";
    public static String rookhani = "rookhani";
    public static String soutvalahn = "soutvalahn";
    public static String soutvalahnq = "soutvalahnq";
    public static String tajvid = "tajvid";
    public static String tajvidq = "tajvidq";
    public static String talavat = "talavat";
    public static String telavatziba = "telavatziba";
    public static String universal = "universal";
    public static String universal1 = "universal1";
    public static String namaz = "namaz";


}
