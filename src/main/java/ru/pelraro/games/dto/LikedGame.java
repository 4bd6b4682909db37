/*
 * Reuses the LikedArticle columns for game likes, stored in the separate liked_games table.
 */
package ru.pelraro.games.dto;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "liked_games")
public class LikedGame extends LikedArticle {
}
