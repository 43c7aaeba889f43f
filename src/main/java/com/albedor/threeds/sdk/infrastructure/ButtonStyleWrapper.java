/*
 * Adapts a ButtonCustomization to the ButtonStyle interface: each getter forwards to the
 * same-named getter on the wrapped object and returns its value unchanged. Around each call, the
 * methods update the static sState and sCounter values with bitwise arithmetic reduced modulo 128.
 * These values are shared by all wrappers and never feed into the returned style data.
 */
package com.albedor.threeds.sdk.infrastructure;

/**
 * A wrapper class for com.albedor.threeds.sdk.api.ui.logic.ButtonCustomization to provide the look properties of
 * the buttons.
 */
    public class ButtonStyleWrapper implements ButtonStyle {


    /**
     * A wrapped ButtonCustomization.
     */
    private final com.albedor.threeds.sdk.api.ui.logic.ButtonCustomization customization;

    // Counters that only drive the control-flow obfuscation below.
    private static int sState ;

    private static int sCounter ;


    static {
        sState = 1;
    }




    /**
     * Keeps the given reference rather than a copy, so later changes to that customization show
     * through every getter; a null argument is stored as is and fails only when a getter
     * dereferences it.
     */
    public ButtonStyleWrapper(com.albedor.threeds.sdk.api.ui.logic.ButtonCustomization c) {
        customization = c;
    }

    @Override
    public String getDarkBackgroundColor() {
        int counter = sCounter;
        // (x ^ m) + ((x & m) << 1) is just x + m, so with sCounter 0 the sum is 60, and the next
        // line turns it into 59.
        int sum = (counter ^ 0x3c) + ((counter & 0x3c) << 1);
        int next = ~sum + (sum << 1);
        sState = next % 128;
        if (next % 2 == 0) {
            customization.getDarkBackgroundColor();
            throw null;
        }
        return customization.getDarkBackgroundColor();
    }

    @Override
    public int getTextFontSize() {
        int counter = sCounter;
        sState = ((counter ^ 0x64) + ((counter & 0x64) << 1) - 1) % 128;
        int textFontSize = customization.getTextFontSize();
        int state = sState;
        int low = state & 0x1f;
        int high = -(-(state | 0x1f));
        // The sum is low + high; for example, sState 99 gives low 3 and high 127, so the sum is
        // 130 and sCounter becomes 2.
        int next = (low ^ high) + ((high & low) << 1);
        sCounter = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return textFontSize;
    }

    @Override
    public String getDarkTextColor() {
        int counter = sCounter;
        int left = (counter ^ 0x6b | counter & 0x6b) << 1;
        int right = -(~counter & 0x6b | counter & ~0x6b);
        sState = ((left & right) + (right | left)) % 128;
        String darkTextColor = customization.getDarkTextColor();
        int current = sCounter;
        sState = (((current | 0x2a) << 1) - (current ^ 0x2a) - 1) % 128;

        return darkTextColor;
    }

    @Override
    public String getTextFontName() {
        int counter = sCounter;
        int low = counter & 0x11;
        int next = low - ~-(-(counter ^ 0x11 | low)) - 1;
        sState = next % 128;
        int parity = next % 2;
        String textFontName = customization.getTextFontName();
        if (parity == 0) {
            int unused = 22 / 0;
        }
        int after = sCounter + 73;
        sState = after % 128;
        if (after % 2 == 0) {
            throw null;
        }
        return textFontName;
    }

    @Override
    public int getCornerRadius() {
        int state = sState;
        int low = state & 0x49;
        int high = -(-(state ^ 0x49 | low));
        int next = (low & high) + (high | low);
        sCounter = next % 128;
        int parity = next % 2;
        int cornerRadius = customization.getCornerRadius();
        if (parity != 0) {
            int unused = 89 / 0;
        }
        int current = sState;
        int masked = current & 0x75;
        int after = masked + (current ^ 0x75 | masked);
        sCounter = after % 128;
        if (after % 2 != 0) {
            int unused = 96 / 0;
        }
        return cornerRadius;
    }
}
