package com.torvenia.trophy.ApiStructure;

import org.apache.http.entity.ContentType;

/**
 * A UTF-8 text part of a multipart upload.
 */
public class StringBody extends org.apache.http.entity.mime.content.StringBody {
    public StringBody(String text) {
        super(text, ContentType.TEXT_PLAIN.withCharset("UTF-8"));
    }
}
