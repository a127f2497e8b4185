// Stand-in for AppLovin's SDK configuration (com.applovin.sdk.AppLovinSdkConfiguration) handed to
// the init listener.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
    private final String countryCode;

    AppLovinSdkConfiguration(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
