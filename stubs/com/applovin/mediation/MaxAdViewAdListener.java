// Stand-in for AppLovin MAX's view ad listener (com.applovin.mediation.MaxAdViewAdListener).
// As in the real SDK, view ads don't get onAdDisplayed / onAdHidden.
package com.applovin.mediation;

public interface MaxAdViewAdListener extends MaxAdListener {
    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
