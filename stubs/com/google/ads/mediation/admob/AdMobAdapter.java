// Stand-in for Google Mobile Ads' AdMob mediation adapter: a key for network extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
