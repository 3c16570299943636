/*
 * Contract for sending a RondaJSON message to the other players, optionally stamping it with the
 * sender's id.
 */
package com.nortaren.card.ronda;

import ma.solverel.modules.utils.RondaJSON;

public interface INortarenMP {
    void                                broadcast                       (RondaJSON message, boolean setSender);
}
