/*
 * Supplies a replaceable logger plus small string and Bundle helpers used by the extractors.
 * getLogger returns the logger passed to setLogger when one is set, otherwise a default that
 * writes through Android's Log at error level. Passing null to setLogger brings back the default.
 * summarize shortens a URL or other text for log lines.
 */
package com.fensadex;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.StringDecoder;

import java.util.Iterator;
import java.util.Map;

import okhttp3.HttpUrl;

// 日志工具类
// 提供日志打印、字符串处理等功能
public class LogUtil {

    // 默认日志实现
    static Logger defaultLogger = new Logger() {
        @Override
        public void log(String format, String... args) {
            StringBuilder sb = new StringBuilder();
            sb.append(StringDecoder.decode(new byte[]{}, "") + format);
            if (args != null) {
                // 参数按键值成对输出
                for (int i = 0; i < args.length; i += 2) {
                    sb.append(" ");
                    sb.append(args[i]);
                    sb.append(StringDecoder.decode(new byte[]{}, ""));
                    sb.append(args[i + 1]);
                }
            }
            Log.e(StringDecoder.decode(new byte[]{}, ""), sb.toString());
        }

        @Override
        public void error(Throwable e, String msg) {
            // The stack trace goes to standard error, and msg is then written as its own Log.e
            // line.
            e.printStackTrace();
            Log.e(StringDecoder.decode(new byte[]{}, ""), msg);
        }

        @Override
        public void error(Throwable e) {
            e.printStackTrace();
        }
    };

    // 自定义日志实例
    private static Logger customLogger;

    /**
     * 设置自定义日志实现
     * 用于替换默认的日志实现
     *
     * @param logger 自定义日志实现
     */
    public static void setLogger(Logger logger) {
        customLogger = logger;
    }

    /**
     * 获取日志实例
     * 返回自定义日志实例(如果设置了)或默认日志实例
     *
     * @return 日志实例
     */
    public static Logger getLogger() {
        if (customLogger != null) {
            return customLogger;
        }
        return defaultLogger;
    }

    /**
     * 将Map转换为Bundle
     *
     * @param headers Map参数
     * @return Bundle对象
     */
    public static Bundle toBundle(Map<String, String> headers) {
        // Each entry becomes a string extra under the same key; a null headers map throws
        // NullPointerException at entrySet.
        Iterator<Map.Entry<String, String>> iterator = headers.entrySet().iterator();
        Bundle bundle = new Bundle();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            bundle.putString(entry.getKey(), entry.getValue());
        }
        return bundle;
    }

    /**
     * 截断字符串
     * 如果字符串长度超过指定长度则截断
     *
     * @param text   要截断的字符串
     * @param length 最大长度
     * @return 截断后的字符串
     */
    public static String truncate(String text, int length) {
        // Null passes through unchanged; truncate("abcdef", 4) gives "abcd", while text of 4 or
        // fewer characters is returned as is.
        return (text != null && text.length() > length) ? text.substring(0, length) : text;
    }

    /**
     * 生成摘要
     * 如果能解析为URL则返回URL的一部分，否则截断返回
     *
     * @param text 原始字符串
     * @return 摘要字符串
     */
    public static String summarize(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        // HttpUrl.parse returns null for anything that is not a valid http or https URL, so a URL
        // keeps only its host, without scheme, path or query, and any other text is cut to 100
        // characters.
        HttpUrl url = HttpUrl.parse(text);
        if (url != null) {
            return url.host();
        }
        return truncate(text, 100);
    }

}
