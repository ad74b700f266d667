/*
 * Gson fills the private fields by name through GsonParser, so each field name is the JSON key.
 * date must arrive in the configured server format. The class has getters only.
 */
package us.jalvadex.live.model;

import java.util.Date;

/**
 * A whole article from the detail address. youtube holds a video id, or nothing.
 */
public class Article {

    private String title;
    private String content;
    private Date date;
    private String photo;
    private String youtube;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public Date getDate() {
        return date;
    }

    public String getPhoto() {
        return photo;
    }

    public String getYoutube() {
        return youtube;
    }
}
