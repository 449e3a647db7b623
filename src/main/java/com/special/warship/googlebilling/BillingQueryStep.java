package com.special.warship.googlebilling;

public class BillingQueryStep {
    /**
     * QUERYSKU and QUERYPURCHASE share the same values 1 and 2, so a state value alone does not
     * tell which query it belongs to.
     */
    public static final int QUERYSKU_INITIAL = 1; //query product detail initial state
    public static final int QUERYSKU_LAUNCH = 2; //query product detail ongoing state

    public static final int QUERYPURCHASE_INITIAL = 1; //query lost purchase initial state
    public static final int QUERYPURCHASE_LAUNCH = 2; //query lost purchase ongoing state
}
