package autotrack;

/**
 * Remembers the screens seen, so a screen-view event can name the screen the user came from.
 */
public class ReferrerBuilder {
    public String pageTitle = "";
    public String referrerName = "";

    /**
     * The title held so far becomes the referrer.
     */
    public synchronized void setPageTitle(String title) {
        referrerName = pageTitle;
        pageTitle = title == null ? "" : title;
    }

    /**
     * The title handed to the previous setPageTitle, "" on the first screen.
     */
    public synchronized String getReferrerTitle() {
        return pageTitle;
    }

    /**
     * The referrer page.
     */
    public synchronized String getReferrerName() {
        return referrerName;
    }
}
