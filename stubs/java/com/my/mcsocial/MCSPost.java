// Stand-in for the maker's social SDK MCSPost: the text and link of a wall post.
package com.my.mcsocial;

public class MCSPost {
    public String message;
    public String link;
}
