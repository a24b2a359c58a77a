/*
 * Implements the fixed part of the extraction flow. extract gets a jsoup Document, fetching it
 * from the url when pageSource is null or empty and otherwise parsing pageSource. It hands the
 * Document with the url to the subclass's parse, logs the outcome under a summary of the url, and
 * returns the result. Any exception, including a failed fetch, is logged with the url and ends in
 * a null result.
 */
package com.fensadex;

import android.webkit.WebView;

import com.StringDecoder;
import com.fensadex.http.HttpUtils;

import java.io.IOException;

// 基础提取器抽象类
// 提取器基类，提供基本的日志记录和文档解析功能
public abstract class BaseExtractor implements Extractor {

    // 提取方法，处理标准的解析流程和日志记录
    @Override
    public final ExtractionResult extract(WebView webView, String url, String pageSource) {
        // Because extract is final, subclasses change behaviour only through parse, and the
        // webView argument is never consulted here.
        try {
            // 解析文档
            ExtractionResult result = parse(url,
                    HttpUtils.isEmpty(pageSource) ? org.jsoup.Jsoup.connect(url).get() : org.jsoup.Jsoup.parse(pageSource));

            // 记录日志
            if (result != null) {
                LogUtil.getLogger().log(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), LogUtil.summarize(url));
            } else {
                LogUtil.getLogger().log(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), LogUtil.summarize(url));
            }
            return result;
        } catch (Exception e) {
            LogUtil.getLogger().log(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), LogUtil.summarize(url));
            LogUtil.getLogger().error(e, url);
        }
        return null;
    }

    // 不支持认证
    @Override
    public boolean requiresAuth() {
        return false;
    }


    // 默认名称
    @Override
    public String getName() {
        return StringDecoder.decode(new byte[]{}, "");
    }

    @Override
    public String resolveUrl(String url) {
        return null;
    }

    // 子类需要实现的具体解析逻辑
    protected abstract ExtractionResult parse(String url, org.jsoup.nodes.Document document) throws IOException;

}
