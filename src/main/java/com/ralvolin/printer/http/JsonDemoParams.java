/*
 * Request parameters for the query/test path on host "a". JsonParamsBuilder is named as the
 * builder that turns these public fields into the request.
 */
package com.ralvolin.printer.http;

import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(host = "a", path = "query/test", builder = JsonParamsBuilder.class)
public class JsonDemoParams extends RequestParams {
    public String paramStr;
    public int paramInt;
    public List<String> paramList;
}
