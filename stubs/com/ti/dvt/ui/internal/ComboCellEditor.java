package com.ti.dvt.ui.internal;

/**
 * Stand-in for the grid's combo cell editor, which shows a drop-down's items.
 */
public class ComboCellEditor {
}
