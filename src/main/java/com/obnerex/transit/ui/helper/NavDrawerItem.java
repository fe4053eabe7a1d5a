package com.obnerex.transit.ui.helper;

/**
 * An item for the navigation drawer.
 */
public interface NavDrawerItem {
    /**
     * Implementations supply every value; the interface itself adds no rules on them.
     */
    public int getId();
    public String getLabel();
    public boolean isEnabled();
    public boolean updateActionBarTitle();
    public int getType();
    public boolean isCheckable();
}
