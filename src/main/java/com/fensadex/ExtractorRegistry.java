/*
 * Keeps a static, ordered list of extractors, filled once by a static initializer, and picks the
 * extractor for a URL. findExtractorFor walks the list in registration order and returns the first
 * extractor whose canHandle accepts the URL, so an earlier entry wins when several match. It
 * returns null when none matches.
 */
package com.fensadex;

import com.fensadex.helper.StubSite;
import com.fensadex.helper.DualKeywordExtractor;
import com.fensadex.helper.WebViewSiteExtractor;
import com.fensadex.helper.StubExtractor;
import com.fensadex.helper.StubExtractorAlt;
import com.fensadex.helper.StaticSiteExtractor;
import com.fensadex.helper.SiteExtractor;
import com.fensadex.helper.KeywordExtractor;
import com.fensadex.helper.UrlExtractor;
import com.fensadex.helper.ListingSource;
import com.fensadex.helper.DetailSource;
import com.fensadex.filter.RequestFilter;
import com.fensadex.filter.UrlResolver;
import com.fensadex.filter.UrlPrefixRule;
import com.fensadex.filter.PatternResourceInterceptor;
import com.fensadex.filter.JsonStreamResolver;

import java.util.ArrayList;

// 提取器注册表
// 统一管理和分发所有视频提取器实例
public class ExtractorRegistry {

    // 提取器列表
    private static ArrayList<Extractor> extractors = new ArrayList<>();

    // 注册默认提取器
    static {
        // Order matters here: lookup stops at the first match, so an extractor with a broad
        // canHandle placed above a narrower one would hide it.
        register(new StubExtractorAlt());
        register(new StubExtractor());
        register(new StubSite());
        register(new StaticSiteExtractor());
        register(new SiteExtractor());
        register(new KeywordExtractor());
        register(new DualKeywordExtractor());
        register(new UrlExtractor());
        register(new RequestFilter());
        register(new UrlResolver());
        register(new UrlPrefixRule());
        register(new PatternResourceInterceptor());
        register(new JsonStreamResolver());
        register(new ListingSource());
        register(new DetailSource());
        register(new WebViewSiteExtractor());

    }

    // 注册提取器
    public static void register(Extractor extractor) {
        // Duplicates are found through equals by contains; unless an extractor overrides equals,
        // only the same instance counts as already registered.
        if (!extractors.contains(extractor)) {
            extractors.add(extractor);
        }
    }

    // 查找可处理指定URL的提取器
    public static Extractor findExtractorFor(String url) {
        for (Extractor extractor : extractors) {
            if (extractor.canHandle(url)) {
                return extractor;
            }
        }
        return null;
    }
}
