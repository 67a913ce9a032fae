package app.intruder;

/**
 * Stand-in for the ad network's ad request; it carries nothing.
 */
public class AdRequest {
}
