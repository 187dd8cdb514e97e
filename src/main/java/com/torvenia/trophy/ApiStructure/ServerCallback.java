package com.torvenia.trophy.ApiStructure;

/**
 * Answer of ApiModelClass.GetApiResponse: the body and "" on success, "" and the error's text on
 * failure.
 */
public interface ServerCallback {
    void onSuccess(String result, String error);
}
