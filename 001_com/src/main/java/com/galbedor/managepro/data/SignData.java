/*
 * Holds a sign-in result: a boolean for whether it is signed and the text to show, both stored and
 * returned as set.
 */
package com.galbedor.managepro.data;

/**
 * 签到
 * @ClassName: SignData
 */
public class SignData {
    private boolean isSign;
    private String showText;

    public String getShowText() {
        return showText;
    }

    public boolean isSign() {
        return isSign;
    }

    public void setShowText(String showText) {
        this.showText = showText;
    }

    public void setSign(boolean sign) {
        isSign = sign;
    }
}
