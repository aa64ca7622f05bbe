/*
 * Holds the station's display name and playlist URL as shared static values.
 */
package obnobex.mactechinteractiv.obnobex.Radio_utils;

public class Info {

    public static String StationName = "Sample FM";
    public static String StationURL = "https://stream.example/station/station.m3u";
}
