package ma.solverel.adenproject;

public class BDGameProjectConfig {

    /**
     * An adult app never asks the age; this game does.
     */
    public static final boolean ADULT_APP = false;
}
