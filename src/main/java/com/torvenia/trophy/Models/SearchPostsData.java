/*
 * Holds one category search result (id, title, description and image reference), all as strings
 * stored as given, with a getter and a setter for each.
 */
package com.torvenia.trophy.Models;

public class SearchPostsData {

        /**
         * Fields have package-private access, so other classes in this package can read and write
         * them directly without going through the setters.
         */
        String CategoryID;
        String CategoryTitle;
        String CategoryDescription;
        String CategoryImage;

    /**
     * Stores all four arguments unchanged, nulls included; nothing here checks that the id or
     * title is present.
     */
    public SearchPostsData(String categoryID, String categoryTitle, String categoryDescription, String categoryImage) {
            CategoryID = categoryID;
            CategoryTitle = categoryTitle;
            CategoryDescription = categoryDescription;
            CategoryImage = categoryImage;
        }

    public String getCategoryID() {
        return CategoryID;
    }

    public void setCategoryID(String categoryID) {
        CategoryID = categoryID;
    }

    public String getCategoryTitle() {
        return CategoryTitle;
    }

    public void setCategoryTitle(String categoryTitle) {
        CategoryTitle = categoryTitle;
    }

    public String getCategoryDescription() {
        return CategoryDescription;
    }

    public void setCategoryDescription(String categoryDescription) {
        CategoryDescription = categoryDescription;
    }

    public String getCategoryImage() {
        return CategoryImage;
    }

    public void setCategoryImage(String categoryImage) {
        CategoryImage = categoryImage;
    }
}
