package com.pridalio.android.gamebase.launching.data;

import java.util.List;

import com.pridalio.android.gamebase.base.ValueObject;

/** Flags the console sets for every SDK: the optional policies to apply and whether they are in use. */
public class LaunchingInnerCommonIndicator extends ValueObject {
    /**
     * Null when the console sends no list.
     */
    private List<String> optionalPolicies;
    /**
     * False when absent.
     */
    private boolean useFlag;

    public List<String> getOptionalPolicies() { return optionalPolicies; }
    public boolean isUseFlag() { return useFlag; }
}
