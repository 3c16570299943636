/*
 * One shared formatter, fixed to the US locale so day keys use ASCII digits whatever the device
 * language.
 */
package ma.solverel.modules.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class NortarenConstants {

    /**
     * RondaGameConstantes.DATE_FORMAT_NORM, e.g. 2026-12-17.
     */
    public static final SimpleDateFormat dfDateNorm = new SimpleDateFormat(RondaGameConstantes.DATE_FORMAT_NORM, Locale.US);
}
