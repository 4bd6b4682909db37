/*
 * Lets an article also be stored in the separate ORMLite table articles_ex by copying an existing
 * ArticleDto's field values into a new instance through reflection.
 */
package ru.pelraro.games.dto;

import com.j256.ormlite.table.DatabaseTable;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

@DatabaseTable(tableName = "articles_ex")
public class ExtendedArticleDto extends ArticleDto {

    /**
     * Foreign-key column name that GameDto uses for its link to a row of this table.
     */
    public static final String ARTICLE_DTO_ID = "article_dto_id_ex";

    /**
     * Copies only the fields declared directly on the argument's runtime class and skips final and
     * static ones; fields inherited from further up are not visited. A field that cannot be
     * accessed has its stack trace printed and stays at its default. A null argument fails at
     * getClass with a NullPointerException.
     */
    public static ExtendedArticleDto fromArticleDto(ArticleDto article) {
        ExtendedArticleDto result = new ExtendedArticleDto();

        Class<?> articleClass = article.getClass();
        Field[] fields = articleClass.getDeclaredFields();

        for (Field f : fields) {
            try {
                f.setAccessible(true);
                Object value = f.get(article);
                if (!isFinal(f) && !isStatic(f)) f.set(result, value);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    private static boolean isFinal(Field field) {
        return (field.getModifiers() & Modifier.FINAL) == Modifier.FINAL;
    }

    private static boolean isStatic(Field field) {
        return (field.getModifiers() & Modifier.STATIC) == Modifier.STATIC;
    }
}
