/*
 * Two gender constants; ordinal 0 is MALE and 1 is FEMALE, so reordering them changes their
 * ordinals.
 */
package com.quadara.yogrt.commons.constant;

public enum Gender {
    MALE, FEMALE
}
