package com.nortaren.genie.games.util;

/**
 * Marks a settings screen.
 */
public interface IPreferenceActivity {
}
