package com.renratec.slimpatch.dialogue;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;

/**
 * While a player talks to the villager, this top-priority goal keeps it from walking off and
 * turns it towards the player. Holding the position itself is done by the command handler.
 */
public class DialogueGoal extends Goal {
    private final Villager villager;

    /** Runs inside the entity constructor, so it only stores the reference. */
    public DialogueGoal(Villager villager) {
        this.villager = villager;
        // Holding MOVE and LOOK stops lower goals that need either while a conversation lasts.
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        // Goal's default canContinueToUse asks canUse again, so the goal ends once the partner is
        // gone.
        return DialogueManager.isInDialogue(this.villager);
    }

    @Override
    public void start() {
        // Stopped once at the start; the MOVE flag keeps other goals from starting new paths.
        this.villager.getNavigation().stop();
    }

    @Override
    public void tick() {
        Player partner = DialogueManager.getPartner(this.villager);
        // Null if the partner has left the level; canUse then fails too.
        if (partner != null) {
            this.villager.getLookControl().setLookAt(partner, 30.0F, 30.0F);
        }
    }
}
