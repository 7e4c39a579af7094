/*
 * Names the three states a VillagerDeathRecord can hold; records default to ACTIVE.
 */
package com.renratec.slimpatch.graves;

public enum VillagerDeathRecordState {
    ACTIVE,
    RESTORED,
    CONSUMED
}
