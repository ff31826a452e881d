/*
 * Chooses which variant TabHelper shows in a header slot: none, icon, text or tabs.
 */
package common.ui;

public enum HeaderMode {
    NONE, ICON, TEXT, TAB
}
