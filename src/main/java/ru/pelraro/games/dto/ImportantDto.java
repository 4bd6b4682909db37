/*
 * Holds the two lists exactly as given to the setters, with no copying. ImportantParser fills only
 * articles and UpdatesAndNewParser fills only games, so a reader must check which list is null.
 */
package ru.pelraro.games.dto;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Result of the important and updates-and-new requests: materials about the user's games and the
 * games themselves. A list the response did not hold stays null.
 */
public class ImportantDto implements Serializable {

    private ArrayList<ArticleDto> articles;
    private ArrayList<GameDto> games;

    public ArrayList<ArticleDto> getArticles() {
        return articles;
    }

    public void setArticles(ArrayList<ArticleDto> articles) {
        this.articles = articles;
    }

    public ArrayList<GameDto> getGames() {
        return games;
    }

    public void setGames(ArrayList<GameDto> games) {
        this.games = games;
    }
}
