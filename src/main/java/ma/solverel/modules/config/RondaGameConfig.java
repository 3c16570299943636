package ma.solverel.modules.config;

import android.content.SharedPreferences;

import java.util.Random;

/**
 * Game settings of one preferences section, and the names given to computer players.
 */
public class RondaGameConfig {

    private static final String[] NAMES = {"Larbi", "Hmida", "Ali", "Kabour", "Amine", "Saleh", "Nabil", "Siham",
            "Samira", "Dounia", "Yassin", "Imad", "Rachid", "Khadija", "Salma", "Hamza", "Hicham", "Adam"};
    private static final Random RANDOM = new Random();
    private static RondaGameConfig instance;

    public String topPlayerName = "";
    private SharedPreferences preferences;
    private String section;

    public static RondaGameConfig getInstance() {
        if (instance == null) {
            instance = new RondaGameConfig();
        }
        return instance;
    }

    /**
     * Keeps the preferences and the section name the settings are read from.
     */
    public void init(SharedPreferences preferences, String section) {
        this.preferences = preferences;
        this.section = section;
    }

    /**
     * A name from the list followed by a number, e.g. "Hmida27".
     */
    public static String genRandomName() {
        return NAMES[RANDOM.nextInt(NAMES.length)] + RANDOM.nextInt(100);
    }
}
