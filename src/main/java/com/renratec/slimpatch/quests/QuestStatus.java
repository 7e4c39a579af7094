/*
 * Enumerates the four lifecycle states a quest can be in.
 */
package com.renratec.slimpatch.quests;

public enum QuestStatus {
    AVAILABLE,
    ACTIVE,
    COMPLETED,
    FAILED
}
