package com.torvenia.trophy.Models

import org.json.JSONObject

class CategoryObjectModel() {
    var CategoryID: String = ""
    var ParentID: String = ""
    var Image: String = ""
    var Title: String = ""

    /**
     * Returns a new instance and leaves the receiver unchanged; missing keys become empty strings.
     */
    fun parseCategoryData(categoryJsonObj: JSONObject): CategoryObjectModel {
        val categoryObjectModel: CategoryObjectModel = CategoryObjectModel()
        categoryObjectModel.CategoryID = categoryJsonObj.optString("CategoryID")
        categoryObjectModel.ParentID = categoryJsonObj.optString("ParentID")
        categoryObjectModel.Image = categoryJsonObj.optString("Image")
        categoryObjectModel.Title = categoryJsonObj.optString("Title")
        return categoryObjectModel
    }
}
