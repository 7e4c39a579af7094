package com.renratec.slimpatch.quests;

import net.minecraft.server.level.ServerPlayer;

/** Abstract objective. Subclasses implement specific completion logic. */
public abstract class QuestObjective {
    /**
     * Set only through markCompleted; nothing here clears it again.
     */
    protected boolean completed;

    /** Check whether the objective is complete. */
    public abstract boolean isCompleted(ServerPlayer player);

    /** Called when a relevant event occurs. */
    public abstract void onProgress(ServerPlayer player);

    /**
     * Returns the stored flag only, unlike isCompleted, which subclasses evaluate for a player.
     */
    public boolean isFinished() { return completed; }
    public void markCompleted() { completed = true; }
}
