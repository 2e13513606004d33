/*
 * xUtils response parser that logs the request parameters before each request and the response
 * code after it. It wraps the raw response text in a JsonDemoResponse through setTest. When the
 * caller asks for a List, that single wrapper is returned inside a one-element list; otherwise the
 * wrapper itself is returned.
 */
package com.ralvolin.printer.http;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.http.app.ResponseParser;
import org.xutils.http.request.UriRequest;

public class JsonResponseParser implements ResponseParser<String> {

    @Override
    public void beforeRequest(UriRequest request) throws Throwable {
        LogUtil.d(request.getParams().toString());
    }

    @Override
    public void afterRequest(UriRequest request) throws Throwable {
        LogUtil.d("response code:" + request.getResponseCode());
    }

    @Override
    public Object parse(Type resultType, Class<?> resultClass, String result) throws Throwable {

        // Only an exact List class takes this branch, so a request for ArrayList gets the bare
        // wrapper instead.
        if (resultClass == List.class) {
            List list = new ArrayList<>();
            JsonDemoResponse response = new JsonDemoResponse();
            response.setTest(result);
            list.add(response);
            return list;
        } else {
            JsonDemoResponse response = new JsonDemoResponse();
            response.setTest(result);
            return response;
        }
    }
}
