package com.google.ads;

/**
 * Stand-in for an AdMob ad request: it carries nothing, as the stand-in AdView loads nothing.
 */
public class AdRequest {
}
