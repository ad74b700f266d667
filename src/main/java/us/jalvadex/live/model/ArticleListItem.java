/*
 * Gson fills these fields by name from the JSON. NaviUtil passes id, title and photo on to the
 * detail screen.
 */
package us.jalvadex.live.model;

import java.util.Date;

/**
 * One row of an article list as the server sends it.
 */
public class ArticleListItem {

    private String id;
    private String title;
    private Date date;
    private String photo;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Date getDate() {
        return date;
    }

    public String getPhoto() {
        return photo;
    }
}
