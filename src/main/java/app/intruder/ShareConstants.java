/*
 * A fixed message string about an intruder photo, for use when sharing.
 */
package app.intruder;

public class ShareConstants {

    public static final String shareMessage = "Photo of someone who tried to open my vault";
}
