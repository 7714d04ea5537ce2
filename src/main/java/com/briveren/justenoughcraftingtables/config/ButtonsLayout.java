/*
 * Whether the station's buttons line up in a column or a row.
 */
package com.briveren.justenoughcraftingtables.config;

public enum ButtonsLayout {
    VERTICAL,
    HORIZONTAL
}
