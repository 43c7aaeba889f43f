/*
 * Stores two background color strings, one for the challenge view and one for the progress view;
 * each setter passes its value to InputValidator.validate before assigning it. The getters return
 * the stored strings, which stay null until the matching setter has run. Every accessor also
 * rewrites one or both of the static sWarningIndex and sStateIndex values, which all instances
 * share and which never affect the colors returned.
 */
package com.albedor.threeds.sdk.api.ui.logic;

import com.albedor.threeds.sdk.infrastructure.InputValidator;

import java.io.Serializable;

/**
 * Challenge View customization class
 */
public class ViewCustomization implements Serializable {

    /**
     * 挑战视图背景颜色
     */
    private String challengeViewBackgroundColor;

    /**
     * 验证进度视图背景色
     */
    private String progressViewBackgroundColor;




    /**
     * Leaves both colors null; they are only filled through the setters, which validate first.
     */
    public ViewCustomization() {
    }

    // Counters that only drive the control-flow obfuscation below.
    private static int sWarningIndex ;

    private static int sStateIndex ;


    static {
        // sWarningIndex starts at 1 and sStateIndex keeps its default 0; later values are derived
        // from these and reduced modulo 128.
        sWarningIndex = 1;
    }





    public String getChallengeViewBackgroundColor() {
        // Worked example with sStateIndex 0: step is 33, so sWarningIndex becomes 33; state then
        // becomes 91, and the stored color is returned.
        int state = sStateIndex;
        int step = state + 33;
        sWarningIndex = step % 128;
        String str;
        if (step % 2 == 0) {
            str = challengeViewBackgroundColor;
            int unused = 86 / 0;
        } else {
            str = challengeViewBackgroundColor;
        }
        state += 91;
        sWarningIndex = state % 128;
        if (state % 2 == 0) {
            throw new NullPointerException();
        }
        return str;
    }

    /**
     * Returns the color used as the background color for the Progress View
     */
    public String getProgressViewBackgroundColor() {
        int step = sWarningIndex + 27;
        int state = step % 128;
        sStateIndex = state;
        String str;
        if (step % 2 != 0) {
            str = progressViewBackgroundColor;
            int unused = 86 / 0;
        } else {
            str = progressViewBackgroundColor;
        }
        state += 47;
        sWarningIndex = state % 128;
        return str;
    }

    /**
     * Sets the color to be used as the background color for the Challenge View
     * @param color
     */
    public void setChallengeViewBackgroundColor(String color) {
        sStateIndex = (sWarningIndex + 7) % 128;
        // Validation runs before the assignment, so if validate throws, the field keeps its
        // previous value.
        InputValidator.validate(color, "challengeViewBackgroundColor");
        challengeViewBackgroundColor = color;
        int step = sWarningIndex + 15;
        sStateIndex = step % 128;
        if (step % 2 != 0) {
            throw new NullPointerException();
        }
    }

    public void setProgressViewBackgroundColor(String progressViewBackgroundColor) {
        int i = sStateIndex + 31;
        sWarningIndex = i % 128;
        if (i % 2 == 0) {
            InputValidator.validate(progressViewBackgroundColor, "progressViewBackgroundColor");
            this.progressViewBackgroundColor = progressViewBackgroundColor;
            throw new NullPointerException();
        }
        InputValidator.validate(progressViewBackgroundColor, "progressViewBackgroundColor");
        this.progressViewBackgroundColor = progressViewBackgroundColor;
        // Recomputed from sStateIndex rather than the value just written; for example, sStateIndex
        // 10 gives sWarningIndex 29.
        sWarningIndex = (sStateIndex + 19) % 128;
    }

}
