// Stand-in for the ad service's SDK: an ad that listeners are told about.
package com.facebook.ads;

public interface Ad {
}
