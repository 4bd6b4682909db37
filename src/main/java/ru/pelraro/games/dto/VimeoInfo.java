/*
 * Plain serializable holder of five public string fields with no behaviour.
 */
package ru.pelraro.games.dto;

import java.io.Serializable;

public class VimeoInfo implements Serializable {
    public String url;
    public String exp;
    public String sig;
    public String quality;
    public String thumbnailUrl;
}
