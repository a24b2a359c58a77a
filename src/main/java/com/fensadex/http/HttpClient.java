/*
 * Holds one OkHttpClient, created when the class loads, behind a singleton so all requests share
 * its connection pool and settings. execute runs a request synchronously on the calling thread.
 */
package com.fensadex.http;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

// HTTP客户端单例类
// 封装OkHttp客户端，提供HTTP请求功能
public class HttpClient {

    private static HttpClient INSTANCE = new HttpClient();

    private OkHttpClient client;

    private HttpClient() {
        client = new OkHttpClient();  // 创建OkHttp实例
    }

    // 获取单例实例
    public static HttpClient getInstance() {
        return INSTANCE;
    }

    /**
     * 执行HTTP请求
     *
     * @param okHttpRequest OkHttp请求对象
     * @return 响应结果
     * @throws IOException 请求失败时抛出
     */
    public Response execute(Request okHttpRequest) throws IOException {
        // Blocks until the response headers arrive; the caller owns the returned Response and must
        // close it.
        Response response = getInstance()
                .client.newCall(okHttpRequest)  // 创建调用
                .execute();  // 执行请求
        return response;
    }
}
