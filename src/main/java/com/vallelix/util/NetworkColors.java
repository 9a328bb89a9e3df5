/*
 * Holds one process-wide set of four theme colours as packed ints. The getters return the defaults
 * below until update is first called, and update replaces all four together.
 */
package com.vallelix.util;

import android.graphics.Color;

/** The current network's theme colours, set when the network is loaded. */
public final class NetworkColors {
    private static final NetworkColors INSTANCE = new NetworkColors();

    private int defaultPrimaryTextColor = Color.parseColor("#212121");
    private int networkLinkColor = Color.parseColor("#1565C0");
    private int toolbarBgColor = Color.parseColor("#1565C0");
    private int networkButtonColor = Color.parseColor("#1565C0");

    private NetworkColors() {
    }

    public static NetworkColors getInstance() {
        return INSTANCE;
    }

    /** Each colour as "#RRGGBB". */
    public synchronized void update(String primaryText, String link, String toolbarBackground, String button) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse; colours
        // assigned on the lines before keep their new values.
        defaultPrimaryTextColor = Color.parseColor(primaryText);
        networkLinkColor = Color.parseColor(link);
        toolbarBgColor = Color.parseColor(toolbarBackground);
        networkButtonColor = Color.parseColor(button);
    }

    /**
     * Update and the getters share the instance lock, so a getter never runs halfway through an
     * update. Two getters called in a row can still straddle one update.
     */
    public synchronized int getDefaultPrimaryTextColor() {
        return defaultPrimaryTextColor;
    }

    public synchronized int getNetworkLinkColor() {
        return networkLinkColor;
    }

    public synchronized int getToolbarBgColor() {
        return toolbarBgColor;
    }

    public synchronized int getNetworkButtonColor() {
        return networkButtonColor;
    }
}
