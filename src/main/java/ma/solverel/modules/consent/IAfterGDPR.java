package ma.solverel.modules.consent;

/**
 * Told once when the consent step ends, with whether ads may be requested.
 */
public interface IAfterGDPR {
    void completed(boolean canRequestAds);
}
