/*
 * Immutable reward value pairing a virtual currency name with a whole-number amount; toString
 * gives, for example, < amount=10, name=coins>.
 */
package com.draratix.mediate;

import android.support.annotation.NonNull;

public final class HyprMediateReward {
    private final long currencyAmount;
    private final String currencyName;

    /**
     * The name is non-null by annotation only; nothing here checks it.
     */
    public HyprMediateReward(@NonNull String currencyName, long currencyAmount) {
        this.currencyName = currencyName;
        this.currencyAmount = currencyAmount;
    }

    @Override
    public String toString() {
        return "< amount=" + this.virtualCurrencyAmount() + ", name=" + this.virtualCurrencyName() + ">";
    }

    public long virtualCurrencyAmount() {
        return this.currencyAmount;
    }

    public @NonNull String virtualCurrencyName() { return this.currencyName; }
}
