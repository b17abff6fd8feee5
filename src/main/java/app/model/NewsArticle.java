package app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One news article with its texts per language.
 */
public class NewsArticle {
    public ArrayList<NewsLocalizedText> langs = new ArrayList<>();
    public long createdAt;
}
