/*
 * Accepts a URL when it starts with a decoded prefix and reports a decoded name.
 */
package com.fensadex.registry.handlers;

/**
 * Handler that matches URLs by prefix.
 */
public class PrefixSiteHandler implements com.fensadex.registry.SiteHandler {
    
    @Override
    public boolean matches(String pageUrl) {
        String prefix = com.StringDecoder.decode(new byte[]{}, "");
        // A null pageUrl throws NullPointerException here.
        return pageUrl.startsWith(prefix);
    }
    
    @Override
    public String getName() {
        return com.StringDecoder.decode(new byte[]{}, "");
    }
}
