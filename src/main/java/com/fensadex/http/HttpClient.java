package com.fensadex.http;

import java.io.IOException;

import okhttp3.aa;
import okhttp3.v;
import okhttp3.y;

// HTTP客户端单例类
// 封装OkHttp客户端，提供HTTP请求功能
public class HttpClient {

    private static HttpClient INSTANCE = new HttpClient();

    private v client;

    private HttpClient() {
        client = new v();  // 创建OkHttp实例
    }

    // 获取单例实例
    public static HttpClient getInstance() {
        return INSTANCE;
    }

    /**
     * 执行HTTP请求
     *
     * @param okHttpRequest OkHttp请求对象
     * @return aa 响应结果
     * @throws IOException 请求失败时抛出
     */
    public aa execute(y okHttpRequest) throws IOException {
        aa response = getInstance()
                .client.a(okHttpRequest)  // 创建调用
                .a();  // 执行请求
        return response;
    }
}
