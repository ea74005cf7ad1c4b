// Stand-in for AdMob's mediation adapter class (no ad network here): it only names the network
// that AdRequest.Builder.addNetworkExtrasBundle files its extras under.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
