package ma.solverel.modules.consent;

/**
 * Told the user's age once the age step ends, and whether it changed.
 */
public interface IAfterAgeConsent {
    void ageOfConsent(int age, boolean updated);
}
