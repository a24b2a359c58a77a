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
    protected ExtractionResult parse(String url, org.a.c.g doc) throws IOException {
        String pageTitle = doc.f(com.StringDecoder.decode(new byte[]{}, "")).e(com.StringDecoder.decode(new byte[]{}, "")).a(com.StringDecoder.decode(new byte[]{}, ""));

        org.a.e.c entries = doc.f(com.StringDecoder.decode(new byte[]{}, "")).e(com.StringDecoder.decode(new byte[]{}, ""));

        // title from the first entry, detail from the third
        String title = entries.get(0).f(com.StringDecoder.decode(new byte[]{}, "")).f(com.StringDecoder.decode(new byte[]{}, "")).y();
        String detail = entries.get(2).f(com.StringDecoder.decode(new byte[]{}, "")).f(com.StringDecoder.decode(new byte[]{}, "")).y();

        org.a.c.i btn = doc.f(com.StringDecoder.decode(new byte[]{}, ""))
                .f(com.StringDecoder.decode(new byte[]{}, ""));

        String nextUrl = btn.f(com.StringDecoder.decode(new byte[]{}, "")).c(com.StringDecoder.decode(new byte[]{}, ""));
        String videoTitle = btn.e(com.StringDecoder.decode(new byte[]{}, "")).d().y();

        // fetch the linked page, then the page it links to
        String doc2Url = HttpUtils.getDocument(nextUrl, 2)
                .f(com.StringDecoder.decode(new byte[]{}, ""))
                .f(com.StringDecoder.decode(new byte[]{}, ""))
                .c(com.StringDecoder.decode(new byte[]{}, ""));

        String playerUrl = HttpUtils.getDocument(doc2Url, 2)
                .f(com.StringDecoder.decode(new byte[]{}, ""))
                .f(com.StringDecoder.decode(new byte[]{}, ""))
                .c(com.StringDecoder.decode(new byte[]{}, ""));

        List<String> docUrls = new ArrayList<String>();
        docUrls.add(com.StringDecoder.decode(new byte[]{}, ""));
        docUrls.add(doc2Url);

        ExtractionResult ret = new ExtractionResult(url, title, pageTitle);
        ret.detail = detail;
        VideoFormat fmt = new VideoFormat().setTitle(videoTitle).setUrls(new String[]{playerUrl}).putUrlInfo(playerUrl, docUrls);
        ret.formats.add(fmt);

        return ret;
    }
}
