// Stand-in for the ad service's SDK: why no ad was shown.
package com.facebook.ads;

public class AdError {
}
