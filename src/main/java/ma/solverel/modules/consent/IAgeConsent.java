package ma.solverel.modules.consent;

import java.util.Map;

/**
 * What the age dialog needs from its host.
 */
public interface IAgeConsent {

    /**
     * month is zero-based, as in Calendar.
     */
    void save(int age, int year, int month, int day);

    void finishActivity();

    /**
     * The date to start from; keys 1 = year, 2 = month, 3 = day.
     */
    Map<Integer, Integer> getYearMonthDay();
}
