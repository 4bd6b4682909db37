/*
 * Holds one picture's server fields, filled through setters. It has no ORMLite annotations, so
 * images are kept only in memory, and being Serializable they can be passed inside an Intent or
 * Bundle.
 */
package ru.pelraro.games.dto;

import java.io.Serializable;
import java.util.Date;

/**
 * One picture of a game: a preview for the list and the full-size url.
 */
public class ImageDto implements Serializable {

    /**
     * Stays 0 until setId is called.
     */
    private int id;
    private String previewUrl;
    private String description;
    private String type;
    private String url;
    private Date publishedDate;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPublishedDate(Date publishedDate) {
        this.publishedDate = publishedDate;
    }
}
