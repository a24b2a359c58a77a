package com.fensadex;

import android.webkit.WebView;

// 提取器接口
// 定义从网页提取媒体内容的标准接口
public interface Extractor {

    // 获取描述
    String getDescription();

    // 获取名称
    String getName();

    // 判断是否能处理指定URL的网站
    boolean canHandle(String url);

    // 判断是否需要认证
    boolean requiresAuth();

    // 从WebView页面提取媒体内容
    // webView: WebView实例
    // sourceUrl: 当前页面URL
    // html: 原始HTML内容
    // 返回: 提取结果
    ExtractionResult extract(WebView webView, String sourceUrl, String html);

    String resolveUrl(String sourceUrl);

}
