/*
 * Stand-in for Facebook Audience Network's ad: what each ad event names as its source.
 */
package com.facebook.ads;

public interface Ad {
}
