/*
 * Reads a page title, an entry title and a detail text from the given document. It then takes a
 * link and a quality label from a button element and follows two fetched pages to a player URL.
 * The second fetch uses the URL taken from the first, so the steps must run in this order. The
 * result holds one format with that single player URL and a header list made of a decoded constant
 * followed by the intermediate page URL. Unlike DetailSource, this method returns a result
 * whenever no exception is thrown.
 */
package com.fensadex.helper;

import com.fensadex.BaseExtractor;
import com.fensadex.ExtractionResult;
import com.fensadex.VideoFormat;
import com.fensadex.http.HttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Extracts the first listed entry of a page and follows its player links.
 */
public class ListingSource extends BaseExtractor {

    @Override
    public boolean canHandle(String url) {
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
        String pageTitle = doc.selectFirst(com.StringDecoder.decode(new byte[]{}, "")).select(com.StringDecoder.decode(new byte[]{}, "")).attr(com.StringDecoder.decode(new byte[]{}, ""));

        // The entries selection must have at least three elements, since indices 0 and 2 are read
        // below.
        org.jsoup.select.Elements entries = doc.selectFirst(com.StringDecoder.decode(new byte[]{}, "")).select(com.StringDecoder.decode(new byte[]{}, ""));

        // title from the first entry, detail from the third
        String title = entries.get(0).selectFirst(com.StringDecoder.decode(new byte[]{}, "")).selectFirst(com.StringDecoder.decode(new byte[]{}, "")).text();
        String detail = entries.get(2).selectFirst(com.StringDecoder.decode(new byte[]{}, "")).selectFirst(com.StringDecoder.decode(new byte[]{}, "")).text();

        org.jsoup.nodes.Element btn = doc.selectFirst(com.StringDecoder.decode(new byte[]{}, ""))
                .selectFirst(com.StringDecoder.decode(new byte[]{}, ""));

        // This link is fetched as read, without resolving it against url.
        String nextUrl = btn.selectFirst(com.StringDecoder.decode(new byte[]{}, "")).attr(com.StringDecoder.decode(new byte[]{}, ""));
        // first() takes the text of only the first matching element inside the button.
        String videoTitle = btn.select(com.StringDecoder.decode(new byte[]{}, "")).first().text();

        // fetch the linked page, then the page it links to
        String doc2Url = HttpUtils.fetchDocument(nextUrl, 2)
                .selectFirst(com.StringDecoder.decode(new byte[]{}, ""))
                .selectFirst(com.StringDecoder.decode(new byte[]{}, ""))
                .attr(com.StringDecoder.decode(new byte[]{}, ""));

        String playerUrl = HttpUtils.fetchDocument(doc2Url, 2)
                .selectFirst(com.StringDecoder.decode(new byte[]{}, ""))
                .selectFirst(com.StringDecoder.decode(new byte[]{}, ""))
                .attr(com.StringDecoder.decode(new byte[]{}, ""));

        List<String> docUrls = new ArrayList<String>();
        docUrls.add(com.StringDecoder.decode(new byte[]{}, ""));
        docUrls.add(doc2Url);

        // pageTitle goes in the third position, where DetailSource passes its cover image URL.
        ExtractionResult ret = new ExtractionResult(url, title, pageTitle);
        ret.description = detail;
        // Each setter returns the same VideoFormat, so the calls chain, and the header list is
        // keyed by the player URL.
        VideoFormat fmt = new VideoFormat().setQuality(videoTitle).setUrls(new String[]{playerUrl}).putHeader(playerUrl, docUrls);
        ret.formats.add(fmt);

        return ret;
    }
}
