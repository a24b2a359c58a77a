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
        org.a.e.c info = doc.f(com.StringDecoder.decode(new byte[]{}, "")).e(com.StringDecoder.decode(new byte[]{}, ""));

        // title
        String title = info.get(0).e(com.StringDecoder.decode(new byte[]{}, "")).b();

        String detail = info.get(1)
                .f(com.StringDecoder.decode(new byte[]{}, ""))
                .f(com.StringDecoder.decode(new byte[]{}, ""))
                .y();

        String extra = doc.f(com.StringDecoder.decode(new byte[]{}, ""))
                .f(com.StringDecoder.decode(new byte[]{}, ""))
                .e(com.StringDecoder.decode(new byte[]{}, ""))
                .b();

        String videoCover = doc.f(com.StringDecoder.decode(new byte[]{}, ""))
                .e(com.StringDecoder.decode(new byte[]{}, ""))
                .a(com.StringDecoder.decode(new byte[]{}, ""));

        // follow the page's link, then the link on the fetched page
        String nextUrl = HttpUtils.resolveUrl(url, doc.f(com.StringDecoder.decode(new byte[]{}, ""))
                .e(com.StringDecoder.decode(new byte[]{}, ""))
                .a(com.StringDecoder.decode(new byte[]{}, "")));
        nextUrl = HttpUtils.getDocument(nextUrl, 2).e(com.StringDecoder.decode(new byte[]{}, ""))
                .a(com.StringDecoder.decode(new byte[]{}, ""));

        String screeUrl = HttpUtils.getDocument(nextUrl, 2).f(com.StringDecoder.decode(new byte[]{}, ""))
                .c(com.StringDecoder.decode(new byte[]{}, ""));
        screeUrl = HttpUtils.resolveUrl(nextUrl, screeUrl);

        // collect every matching link on that page, resolved against its URL
        Iterator<org.a.c.i> magnets = HttpUtils.getDocument(screeUrl, 2).e(com.StringDecoder.decode(new byte[]{}, "")).iterator();
        ArrayList<String> links = new ArrayList<String>();
        while (magnets.hasNext()) {
            links.add(HttpUtils.resolveUrl(screeUrl, magnets.next().c(com.StringDecoder.decode(new byte[]{}, ""))));
        }
        if (!links.isEmpty()) {
            ExtractionResult ret = new ExtractionResult(url, title, videoCover);
            ret.detail = detail;

            // only one format
            VideoFormat fmt = new VideoFormat();
            fmt.setTitle(extra.substring(1, extra.length() - 1));
            fmt.setUrls((String[]) links.toArray(new String[links.size()]));
            for (String each : links) {
                ArrayList<String> loc = new ArrayList<>();
                loc.add(com.StringDecoder.decode(new byte[]{}, "") + screeUrl);
                fmt.putUrlInfo(each, loc);
            }

            ret.formats.add(fmt);
            return ret;
        }

        return null;
    }
}
