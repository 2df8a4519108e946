/*
 * Returns the text between the first <tag> and the first </tag> of the stored string, with no
 * handling of nesting or attributes, or null when either marker is absent.
 */
package com.bralalix.wifimusic.dual;

public class XML {

    // 待解析的文本
    private String mContent;

    public XML(String string) {
        mContent = string;
    }

    public String getVal(String tag) {
        String mPattern1 = new String("<" + tag + ">");

        int pos1 = mContent.indexOf(mPattern1);
        String mPattern2 = new String("</" + tag + ">");
        int pos2 = mContent.indexOf(mPattern2);

        // getVal("ap0") on <ap0>x</ap0> returns x.
        if (pos1 != -1 && pos2 != -1) {
            return mContent.substring(pos1 + mPattern1.length(), pos2);
        } else {
            return null;
        }
    }
}
