/*
 * Carries one page of comments together with the raw previous and next page references that came
 * with it.
 */
package ru.pelraro.games.dto;

import java.io.Serializable;
import java.util.ArrayList;

public class CommentsWithPager implements Serializable {
    
    private String prev;
    private String next;
    private ArrayList<CommentDto> commentsList;
    
    /**
     * Gives an empty string when prev is null or the literal text "null", so callers only have to
     * test one empty case. getNext applies the same rule to next.
     */
    public String getPrev() {
    	return prev != null && !"null".equals(prev) ? prev : "";
    }

    public void setPrev(String prev) {
    	this.prev = prev;
    }
    
    public String getNext() {
    	return next != null && !"null".equals(next) ? next : "";
    }

    public void setNext(String next) {
    	this.next = next;
    }
    
    public ArrayList<CommentDto> getCommentsList() {
		return this.commentsList;
	}
    
    public void setCommentsList(ArrayList<CommentDto> commentsList) {
		this.commentsList = commentsList;
	}	

}
