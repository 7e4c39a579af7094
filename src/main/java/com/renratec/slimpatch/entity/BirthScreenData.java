package com.renratec.slimpatch.entity;

/**
 * Values shared by the birth flow: the canonical gender strings a baby can have.
 */
public final class BirthScreenData {
    private BirthScreenData() {
    }

    /** "female" in any letter case stays female; every other value counts as male, as elsewhere in the mod. */
    public static String normalizeGender(String gender) {
        // A null gender is male too, since equalsIgnoreCase(null) is false.
        return "female".equalsIgnoreCase(gender) ? "female" : "male";
    }
}
