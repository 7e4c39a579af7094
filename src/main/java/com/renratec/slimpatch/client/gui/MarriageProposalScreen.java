package com.renratec.slimpatch.client.gui;

import com.renratec.slimpatch.network.ConfirmMarriageProposalPacket;

/**
 * Asks the player to confirm proposing to a villager with the wedding ring; yes sends the
 * confirmation, on which the server checks the rules again and marries them.
 */
public class MarriageProposalScreen extends VillagerConfirmScreen {
    public MarriageProposalScreen(int entityId, String villagerName) {
        // The packet is built up front with the entity id. The base screen sends it only when yes
        // is pressed.
        super("slimpatch.screen.marriage_proposal", villagerName, new ConfirmMarriageProposalPacket(entityId));
    }
}
