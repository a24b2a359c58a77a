/*
 * Builds one extraction result from a detail page: it reads the title, description, quality label
 * and cover from the given document, then fetches three more pages in a chain to reach a page of
 * links. Each fetch takes its URL from the page before it, so the steps must run in this order.
 * The chained selectFirst results are used without checks, so every selector is expected to match.
 * All links on the last page go into one format, each with the same header built from that page's
 * URL, and with no links the method returns null.
 */
package com.fensadex.helper;

import com.fensadex.BaseExtractor;
import com.fensadex.ExtractionResult;
import com.fensadex.VideoFormat;
import com.fensadex.http.HttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Pattern;

/**
 * Extracts links from a detail page by following its linked pages.
 */
public class DetailSource extends BaseExtractor {

    // regex for url parsing
    @Override
    public boolean canHandle(String url) {
        // The pattern is compiled on every call, and find() accepts a match anywhere in the URL,
        // not only across the whole string.
        return Pattern.compile(com.StringDecoder.decode(new byte[]{}, "")).matcher(url).find();
    }

    @Override
    public String getName() {
        return com.StringDecoder.decode(new byte[]{}, "");
    }

    @Override
    public String getDescription() {
        return com.StringDecoder.decode(new byte[]{}, "");
    }

    @Override
    protected ExtractionResult parse(String url, org.jsoup.nodes.Document doc) throws IOException {
        // The get(0) and get(1) calls below need this selection to hold at least two elements.
        org.jsoup.select.Elements info = doc.selectFirst(com.StringDecoder.decode(new byte[]{}, "")).select(com.StringDecoder.decode(new byte[]{}, ""));

        // title
        String title = info.get(0).select(com.StringDecoder.decode(new byte[]{}, "")).text();

        String detail = info.get(1)
                .selectFirst(com.StringDecoder.decode(new byte[]{}, ""))
                .selectFirst(com.StringDecoder.decode(new byte[]{}, ""))
                .text();

        // Elements.text() joins the text of all matched elements with spaces, and this string
        // later becomes the quality label.
        String extra = doc.selectFirst(com.StringDecoder.decode(new byte[]{}, ""))
                .selectFirst(com.StringDecoder.decode(new byte[]{}, ""))
                .select(com.StringDecoder.decode(new byte[]{}, ""))
                .text();

        String videoCover = doc.selectFirst(com.StringDecoder.decode(new byte[]{}, ""))
                .select(com.StringDecoder.decode(new byte[]{}, ""))
                .attr(com.StringDecoder.decode(new byte[]{}, ""));

        // follow the page's link, then the link on the fetched page
        String nextUrl = HttpUtils.resolveUrl(url, doc.selectFirst(com.StringDecoder.decode(new byte[]{}, ""))
                .select(com.StringDecoder.decode(new byte[]{}, ""))
                .attr(com.StringDecoder.decode(new byte[]{}, "")));
        // The attribute read from the fetched page is used as the next URL as it stands, without
        // resolving it against nextUrl.
        nextUrl = HttpUtils.fetchDocument(nextUrl, 2).select(com.StringDecoder.decode(new byte[]{}, ""))
                .attr(com.StringDecoder.decode(new byte[]{}, ""));

        String screeUrl = HttpUtils.fetchDocument(nextUrl, 2).selectFirst(com.StringDecoder.decode(new byte[]{}, ""))
                .attr(com.StringDecoder.decode(new byte[]{}, ""));
        screeUrl = HttpUtils.resolveUrl(nextUrl, screeUrl);

        // collect every matching link on that page, resolved against its URL
        Iterator<org.jsoup.nodes.Element> magnets = HttpUtils.fetchDocument(screeUrl, 2).select(com.StringDecoder.decode(new byte[]{}, "")).iterator();
        ArrayList<String> links = new ArrayList<String>();
        while (magnets.hasNext()) {
            links.add(HttpUtils.resolveUrl(screeUrl, magnets.next().attr(com.StringDecoder.decode(new byte[]{}, ""))));
        }
        if (!links.isEmpty()) {
            ExtractionResult ret = new ExtractionResult(url, title, videoCover);
            ret.description = detail;

            // only one format
            VideoFormat fmt = new VideoFormat();
            // Drops the first and last characters, so a label such as "(HD)" becomes "HD"; the
            // string needs at least two characters.
            fmt.setQuality(extra.substring(1, extra.length() - 1));
            fmt.setUrls((String[]) links.toArray(new String[links.size()]));
            for (String each : links) {
                ArrayList<String> loc = new ArrayList<>();
                // Every link gets the same one-value header list: the decoded prefix followed by
                // the URL of the page the links came from.
                loc.add(com.StringDecoder.decode(new byte[]{}, "") + screeUrl);
                fmt.putHeader(each, loc);
            }

            ret.formats.add(fmt);
            return ret;
        }

        return null;
    }
}
