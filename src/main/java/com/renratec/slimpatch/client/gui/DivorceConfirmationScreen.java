package com.renratec.slimpatch.client.gui;

import com.renratec.slimpatch.network.ConfirmDivorcePacket;

/**
 * Asks the player to confirm divorcing their spouse villager with divorce papers; yes sends the
 * confirmation, on which the server checks the spouse and papers again and divorces them.
 */
public class DivorceConfirmationScreen extends VillagerConfirmScreen {
    public DivorceConfirmationScreen(int entityId, String villagerName) {
        // The packet is built up front with the entity id. The base screen sends it only when yes
        // is pressed.
        super("slimpatch.screen.divorce_confirmation", villagerName, new ConfirmDivorcePacket(entityId));
    }
}
