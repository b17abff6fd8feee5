package app.model;

import java.util.ArrayList;

/**
 * One page of the app's news (the what's-new list): its id, which grows with each new edition,
 * the path of its file, the path of the next page and its articles.
 */
public final class DisplayInfo {
    public int id;
    /** Path of the news file, relative to the news folder. */
    public String url;
    /** Path of the next page, or null on the last page. */
    public String nextUrl;
    public final ArrayList<NewsArticle> articles = new ArrayList<>();

    /** The edition: a higher id is newer. */
    public int getVersion() {
        return id;
    }

    public String getNextPage() {
        return nextUrl;
    }

    public ArrayList<NewsArticle> getEntries() {
        return articles;
    }
}
