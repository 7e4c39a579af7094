/*
 * Enumerates the five kinds of goal a quest can be built around.
 */
package com.renratec.slimpatch.quests;

public enum QuestType {
    KILL,
    TAME,
    EXPLORE,
    RELATIONSHIP,
    BOSS
}
