/*
 * xUtils ParamsBuilder that points requests at the app's configured server and sends their fields
 * as a single JSON body. buildUri joins the saved server address, or the built-in default, with
 * the annotation's path. buildCacheKey keys caches by the final URI. buildParams turns each public
 * instance field of the params class into a JSON entry. Request signing and a custom SSL factory
 * are left unused.
 */
package com.ralvolin.printer.http;

import android.text.TextUtils;

import com.ralvolin.printer.utils.SettingSPUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;
import org.xutils.http.app.ParamsBuilder;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;

import javax.net.ssl.SSLSocketFactory;

/**
 * 给 @HttpRequest(builder = JsonParamsBuilder.class) 的请求用：
 * 地址是 App 后台（设置里的服务器地址）+ 注解的 path，参数类自己声明的 public 字段作为一个 JSON 对象放进请求体。
 */
public class JsonParamsBuilder implements ParamsBuilder {

    /** 没有设置服务器地址时的后台地址（注解里的 host "a" 指的就是它） */
    private static final String DEFAULT_SERVER = "http://api.printer.example";

    @Override
    public String buildUri(RequestParams params, HttpRequest httpRequest) throws Throwable {
        String server = SettingSPUtils.getInstance().getServerUrl();
        if (TextUtils.isEmpty(server)) {
            server = DEFAULT_SERVER;
        }
        // Every trailing slash is stripped so exactly one separates host and path: "host//" with
        // path "v1/x" gives "host/v1/x".
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server + "/" + httpRequest.path();
    }

    @Override
    public String buildCacheKey(RequestParams params, String[] cacheKeys) {
        // The key is the URI alone, so the JSON body is not part of it.
        return params.getUri();
    }

    @Override
    public SSLSocketFactory getSSLSocketFactory() throws Throwable {
        // 用系统默认的
        return null;
    }

    @Override
    public void buildParams(RequestParams params) throws Throwable {
        JSONObject json = new JSONObject();
        // getDeclaredFields sees only the concrete params class, not fields inherited from a
        // superclass.
        for (Field field : params.getClass().getDeclaredFields()) {
            int modifiers = field.getModifiers();
            // Static and non-public fields are skipped, so constants and private state stay out of
            // the body.
            if (!Modifier.isPublic(modifiers) || Modifier.isStatic(modifiers)) {
                continue;
            }
            Object value = field.get(params);
            if (value instanceof Collection) {
                // Collections become JSON arrays; every other value is put as it is.
                value = new JSONArray((Collection<?>) value);
            }
            // Null fields are sent as JSON null rather than left out, so the key still appears.
            json.put(field.getName(), value == null ? JSONObject.NULL : value);
            // xUtils 已经把这些字段当成普通参数加过一遍，去掉，只留 JSON 正文
            params.removeParameter(field.getName());
        }
        // Set after the loop, so the body holds every field that was collected.
        params.setAsJsonContent(true);
        params.setBodyContent(json.toString());
    }

    @Override
    public void buildSign(RequestParams params, String[] signs) throws Throwable {
        // 后台不要签名
    }
}
