package com.fensadex.registry;

/**
 * Interface for site-specific handlers.
 */
public interface SiteHandler {
    
    /**
     * Check if this handler matches the given URL.
     */
    boolean matches(String pageUrl);
    
    /**
     * Get the handler's name.
     */
    String getName();
}
