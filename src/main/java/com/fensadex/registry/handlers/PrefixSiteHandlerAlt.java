/*
 * Accepts a URL when it starts with its own decoded prefix, decoded on each call, and reports a
 * decoded name; HandlerRegistry checks it before PrefixSiteHandler.
 */
package com.fensadex.registry.handlers;

/**
 * Handler that matches URLs by prefix.
 */
public class PrefixSiteHandlerAlt implements com.fensadex.registry.SiteHandler {
    
    @Override
    public boolean matches(String pageUrl) {
        return pageUrl.startsWith(com.StringDecoder.decode(new byte[]{}, ""));
    }
    
    @Override
    public String getName() {
        return com.StringDecoder.decode(new byte[]{}, "");
    }
}
