// Stand-in for the Meta Audience Network SDK's Ad, written from how this project calls it.
package com.facebook.ads;

public interface Ad {
}
