/*
 * Holds one comment as a username and its text, both stored as given; HomePostsData keeps a list
 * of these for each post.
 */
package com.torvenia.trophy.Models;

public class PostDetailsCommentsData {

    String Username, Comment;

    public PostDetailsCommentsData(String username, String comment) {
        Username = username;
        Comment = comment;
    }

    public String getUsername() {
        return Username;
    }

    public void setUsername(String username) {
        Username = username;
    }

    public String getComment() {
        return Comment;
    }

    public void setComment(String comment) {
        Comment = comment;
    }
}
