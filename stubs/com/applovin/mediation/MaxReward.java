// Stand-in for AppLovin MAX's reward (com.applovin.mediation.MaxReward) handed to onUserRewarded.
package com.applovin.mediation;

/**
 * Has no getLabel or getAmount, unlike the real reward.
 */
public class MaxReward {
    public static final String DEFAULT_LABEL = "";
    public static final int DEFAULT_AMOUNT = 0;

    private final String label;
    private final int amount;

    public MaxReward(String label, int amount) {
        this.label = label;
        this.amount = amount;
    }

    @Override
    public String toString() {
        return "MaxReward{amount=" + amount + ", label=" + label + "}";
    }
}
