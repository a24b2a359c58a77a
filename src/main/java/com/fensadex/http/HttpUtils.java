/*
 * Static helpers for the extractors: blocking fetches with retry through the shared HttpClient or
 * jsoup, URL resolution and joining, a regex group lookup, and formatting of durations and byte
 * sizes. None keeps state, and the fetch methods block the calling thread.
 */
package com.fensadex.http;

import com.StringDecoder;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

// HTTP工具类，提供网络请求相关的通用功能
public class HttpUtils {

    /**
     * 带重试机制的HTTP请求方法
     *
     * @param url        请求URL
     * @param maxRetries 最大重试次数
     * @return 响应结果，maxRetries不大于0时返回null
     * @throws IOException 重试后仍失败时抛出
     */
    public static Response fetchWithRetry(String url, int maxRetries) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .build();
        // Every IOException is retried: with maxRetries 3, the first and second failures are
        // swallowed and the third is rethrown, so at most three requests are made.
        int retryCount = 0;
        while (retryCount < maxRetries) {  // 重试循环
            try {

                return HttpClient.getInstance().execute(request);  // 执行请求
            } catch (IOException e) {  // 捕获网络异常
                retryCount++;  // 增加重试次数
                if (retryCount == maxRetries) {  // 达到最大重试次数
                    throw e;  // 抛出异常
                }
            }
        }
        return null;  // maxRetries不大于0时到达这里
    }


    // 请求URL并从响应中读取字符串(封装try-catch)
    public static String fetchBody(String url) {
        Response body = null;
        try {
            // A failure after all three attempts is printed and leaves body null, so the method
            // returns the empty string instead of throwing.
            body = fetchWithRetry(url, 3);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (body != null) {
            body.close(); // only a header is read, not the body
        }
        return body != null ? body.header(StringDecoder.decode(new byte[]{}, "")) : "";
    }

    /**
     * 解析HTML文档
     *
     * @param url        URL地址
     * @param maxRetries 最大重试次数
     * @return 文档对象
     * @throws IOException 网络错误异常
     */
    public static Document fetchDocument(String url, int maxRetries) throws IOException {
        int attempt = 0;
        while (attempt < maxRetries) {
            try {
                return Jsoup.connect(url)
                        .userAgent(System.getProperty(StringDecoder.decode(new byte[]{}, "")))
                        .get();
            } catch (IOException e) {
                // Unlike fetchWithRetry, only socket timeouts are retried. With maxRetries 2, a
                // first timeout sets attempt to 1 and loops; a second sets it to 2, fails the test
                // and is rethrown.
                if (e instanceof SocketTimeoutException && ++attempt < maxRetries) {  // 超时重试
                    continue;
                }
                throw e;
            }
        }
        // Reached only when maxRetries is 0 or less, since otherwise each pass returns, loops or
        // throws.
        throw new IOException(StringDecoder.decode(new byte[]{}, "") + url + StringDecoder.decode(new byte[]{}, ""));
    }

    // 把相对链接解析为相对基准URL的绝对URL；无法解析时返回原链接
    public static String resolveUrl(String base, String link) {
        HttpUrl baseUrl = base == null ? null : HttpUrl.parse(base);
        // A base ending in /videos/list with link "item?id=3" resolves against the base's
        // directory to /videos/item?id=3. A null or unparsable base, a null link, or a link that
        // cannot be resolved returns link unchanged.
        HttpUrl resolved = baseUrl == null || link == null ? null : baseUrl.resolve(link);
        return resolved != null ? resolved.toString() : link;
    }

    // 正则匹配方法
    public static String matchGroup(Pattern pattern, String str, int group) {
        Matcher m = pattern.matcher(str);  // 创建匹配器
        // Only the first match is used; a group that took no part in it yields null, and a group
        // number above the pattern's group count throws IndexOutOfBoundsException.
        return m.find() ? m.group(group) : null;  // 返回匹配的分组
    }

    // 判断字符串是否为空
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;  // 兼容空字符串判断
    }

    // 解析时长字符串
    public static long parseDuration(String duration) {
        // Empty input and text that is not a whole number both yield -1; when the decoded
        // separator occurs, only the part before it is parsed.
        if (HttpUtils.isEmpty(duration)) return -1L;
        try {
            return Long.parseLong(duration.contains(StringDecoder.decode(new byte[]{}, ""))
                    ? duration.split(StringDecoder.decode(new byte[]{}, ""))[0]: duration);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return -1L;
        }
    }

    // 用解析出的URL部分拼接上给定字符串
    public static String buildUrl(String prefix, String host) {
        HttpUrl pathUrl = HttpUrl.parse(prefix);
        return pathUrl.scheme() + StringDecoder.decode(new byte[]{}, "") + pathUrl.host() + host;
    }

    // 格式化时间
    public static final String formatDuration(long duration) {
        // For 125 seconds, minutes is 2 and seconds is 5; seconds below 10 get a decoded prefix
        // ahead of the digit.
        long minutes = duration / 60L;
        long seconds = duration % 60L;
        return new StringBuilder()
                .append(minutes)
                .append(StringDecoder.decode(new byte[]{}, ""))
                .append((seconds >= 10L) ? Long.valueOf(seconds) : (StringDecoder.decode(new byte[]{}, "") + seconds))
                .toString();
    }

    // 格式化文件大小（调用统一方法）
    public static String formatSize(long size) {
        // 1048576 is 1024 squared, so sizes from there up are shown in that unit and smaller sizes
        // in units of 1024.
        return size >= 1048576
                ? formatUnits(size, 1048576, StringDecoder.decode(new byte[]{}, ""))
                : formatUnits(size, 1024, StringDecoder.decode(new byte[]{}, ""));
    }

    // 公共单位格式化方法
    public static String formatUnits(long size, int unit, String suffix) {
        // Keeps one digit after the point without rounding: 1572864 over 1048576 is 1.5, and 2000
        // over 1024 is 1.953125, which is cut to 1.9.
        double value = size / (double) unit;
        String str = String.valueOf(value);
        int dotIndex = str.indexOf('.');
        if (dotIndex != -1 && str.length() >= dotIndex + 2) {
            return str.substring(0, dotIndex + 2) + suffix;
        }
        return str + suffix;
    }

}
