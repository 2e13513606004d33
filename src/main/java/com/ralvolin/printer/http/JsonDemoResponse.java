/*
 * Parsing is delegated to the JsonResponseParser named in the annotation; this class only holds
 * the single result field.
 */
package com.ralvolin.printer.http;

import org.xutils.http.annotation.HttpResponse;

/**
 * JsonDemoParams 请求的回答，test 里是原样的回答正文。
 */
@HttpResponse(parser = JsonResponseParser.class)
public class JsonDemoResponse {
    private String test;

    public String getTest() {
        return test;
    }

    public void setTest(String test) {
        this.test = test;
    }
}
