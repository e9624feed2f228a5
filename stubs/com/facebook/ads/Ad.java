// Stand-in for Facebook Audience Network: Ad, the type every ad listener callback receives.
package com.facebook.ads;

/**
 * An Audience Network ad.
 */
public interface Ad {
}
