/*
 * Keeps a static list of site handlers, filled once when the class loads, and returns the first
 * handler whose matches() accepts a URL, or null when none does.
 */
package com.fensadex.registry;

import java.util.ArrayList;

/**
 * Registry of site handlers.
 */
public class HandlerRegistry {
    
    private static ArrayList<SiteHandler> handlers = new ArrayList<SiteHandler>();
    
    static {
        // Register all handlers
        register(new com.fensadex.registry.handlers.PrefixSiteHandlerAlt());
        // Registration order is lookup order, so PrefixSiteHandlerAlt is tried before this
        // handler.
        register(new com.fensadex.registry.handlers.PrefixSiteHandler());
    }
    
    private static void register(SiteHandler handler) {
        handlers.add(handler);
    }
    
    /**
     * Find handler that matches the URL.
     */
    public static SiteHandler find(String url) {
        for (SiteHandler handler : handlers) {
            if (handler.matches(url)) {
                return handler;
            }
        }
        return null;
    }
}
