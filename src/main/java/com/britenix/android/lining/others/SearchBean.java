/*
 * Holds a hot search word and an associated number, both as strings, with plain getters and
 * setters.
 */
package com.britenix.android.lining.others;

public class SearchBean {

    private String hotWords;

    private String number;

    public String gethotWords() {
        return hotWords;
    }

    public void sethotWords(String hotWords) {
        this.hotWords = hotWords;
    }

    public String getnumber() {
        return number;
    }

    public void setnumber(String number) {
        this.number = number;
    }
}
