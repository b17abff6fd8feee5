package app.model;

/**
 * One language of a news article.
 */
public class NewsLocalizedText {
    public String lang;
    public String title;
    public String message;
    public String linkText;
    public String linkUrl;
}
