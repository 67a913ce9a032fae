/*
 * One grid photo: its file path and the selection flag that PhotoAdapter reads and toggles.
 */
package app.intruder;

/**
 * One photo of the intruder photo grid.
 */
public class PhotoItem {
    public String path;
    public boolean selected;
}
