/*
 * A two-valued setting holding either LEFT or RIGHT.
 */
package com.briveren.justenoughcraftingtables.config;

public enum PanelSide {
    LEFT,
    RIGHT
}
