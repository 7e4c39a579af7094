/*
 * Provides one static entry point that replaces whatever screen is open with a grave screen built
 * from the given record id, display name, gender, age stage, entity kind and portrait.
 */
package com.renratec.slimpatch.client;

import com.renratec.slimpatch.client.gui.grave.GraveScreen;
import com.renratec.slimpatch.familytree.FamilyTreePortraitPayload;

import java.util.UUID;

import net.minecraft.client.Minecraft;

public final class ClientGraveScreenHandler {
    private ClientGraveScreenHandler() {
    }

    public static void openGraveScreen(UUID recordId, String displayName, String gender,
                                       String ageStage, String entityKind, FamilyTreePortraitPayload portrait) {
        Minecraft.getInstance().setScreen(new GraveScreen(recordId, displayName, gender, ageStage, entityKind, portrait));
    }
}
