/*
 * Declares three relationship stages, in declaration order FRIENDSHIP, DATING, MARRIED.
 */
package com.renratec.slimpatch.entity;

public enum VillagerRelationshipStage {
    FRIENDSHIP,
    DATING,
    MARRIED
}
