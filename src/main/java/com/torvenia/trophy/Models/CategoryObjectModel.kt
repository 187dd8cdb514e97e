/*
 * Maps a category JSON object onto a model of four string fields.
 */
package com.torvenia.trophy.Models

import org.json.JSONObject

class CategoryObjectModel() {
    var categoryID: String = ""
    var parentID: String = ""
    var image: String = ""
    var title: String = ""

    /**
     * Builds and returns a new instance instead of filling the receiver, so any instance, even an
     * empty one, can act as the parser; optString yields an empty string for a missing key.
     */
    fun parseCategoryData(categoryJsonObj: JSONObject): CategoryObjectModel {
        val categoryObjectModel: CategoryObjectModel = CategoryObjectModel()
        categoryObjectModel.categoryID = categoryJsonObj.optString("CategoryID")
        categoryObjectModel.parentID = categoryJsonObj.optString("ParentID")
        categoryObjectModel.image = categoryJsonObj.optString("Image")
        categoryObjectModel.title = categoryJsonObj.optString("Title")
        return categoryObjectModel
    }
}
