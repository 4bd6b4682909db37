package ru.pelraro.games.parser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.games.dto.ArticleDto;
import ru.pelraro.games.exception.ServiceException;

/**
 * Parses a list of articles from the "data" object. The article key picks both the array that is
 * read and the parser used for each item. A "data" object without that array gives an empty list.
 */
public class ArticlesListParser extends StatusParser<ArrayList<ArticleDto>>{

	private String article;
	
	public ArticlesListParser(String article){
		this.article = article;
	}
	
	@Override
	public ArrayList<ArticleDto> parse(String response) throws JSONException, ServiceException {
		super.parse(response);
		
		ArrayList<ArticleDto> result = new ArrayList<ArticleDto>();

		JSONObject results = new JSONObject(response).getJSONObject("data");
		
		JSONArray articlesArray;
		// "ALL" reads the mixed "materials" array. Any other value is used directly as the JSON
		// key.
		if (article.equals("ALL")){
			articlesArray = results.optJSONArray("materials");
		}else{
			articlesArray = results.optJSONArray(article);
		}
		for (int i = 0; articlesArray != null && i < articlesArray.length(); i++){
			JSONObject articleJson = articlesArray.getJSONObject(i);
			if (articleJson != null){
				ArticleDto dto;
				// Items under "events" go through SingleEventParser. Every other key is passed on
				// to SingleArticlesParser along with each item.
				if (article.equals("events")){
					dto = SingleEventParser.parse(articleJson);
				}else{
					dto = SingleArticlesParser.parse(articleJson, article);
				}
				result.add(dto);
			}
		}
		
		return result;
	}

}
