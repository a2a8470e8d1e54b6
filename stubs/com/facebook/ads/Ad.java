// Stand-in for Facebook Audience Network Ad: the ad object passed to ad listeners.
package com.facebook.ads;

public interface Ad {
}
