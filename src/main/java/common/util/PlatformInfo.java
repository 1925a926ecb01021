package common.util;

/** What the operating system the program runs on offers. */
public class PlatformInfo {

    public static boolean isMac() {
        return System.getProperty("os.name", "").toLowerCase().startsWith("mac");
    }

    /** True where file paths begin with a drive letter (C:). */
    public static boolean hasDriveLetters() {
        return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
    }

    /** True where media time must be kept by the clock rather than by the player. */
    public static boolean usesClockTiming() {
        return isMac();
    }

    /** A byte count as text: "512 bytes", "12.3 KB", "4.5 MB". */
    public static String formatSize(long size) {
        if (size < 1024) return size + " bytes";
        if (size < 1024 * 1024) return String.format("%.1f KB", size / 1024.0);
        return String.format("%.1f MB", size / (1024.0 * 1024.0));
    }
}
