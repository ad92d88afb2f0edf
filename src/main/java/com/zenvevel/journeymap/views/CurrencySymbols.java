package com.zenvevel.journeymap.views;

/**
 * Currency symbols for CurrencyEditText.
 */
public class CurrencySymbols {
    public static final String USA = "$";
}
