package ma.solverel.modules.ads;

/**
 * Banner sizes named by the BANNER_SIZE remote value.
 */
public enum NortarenAdSize {
    SMART_BANNER, ADAPTIVE_BANNER
}
