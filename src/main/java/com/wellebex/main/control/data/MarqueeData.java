/*
 * An immutable holder for one notice, filled only through the constructor. Only the title and the
 * URL can be read back.
 */
package com.wellebex.main.control.data;

/** One notice of the home notice bar: its dates, its on/off flag, its title and its URL. */
public class MarqueeData {
    private final String beginDate;
    private final String endDate;
    private final String flag;
    private final String title;
    private final String url;

    /**
     * Arguments are kept exactly as given, nulls included. Dates and flag stay as text.
     */
    public MarqueeData(String beginDate, String endDate, String flag, String title, String url) {
        this.beginDate = beginDate;
        this.endDate = endDate;
        this.flag = flag;
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
