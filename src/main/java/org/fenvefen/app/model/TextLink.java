/*
 * Turns 'label|address' strings into text and url pairs.
 */
package org.fenvefen.app.model;

public class TextLink {
    public String text;
    public String url;


    public static TextLink[] fromArray(String[] links) {
        TextLink[] textLinks = new TextLink[links.length];
        for (int i = 0; i < links.length; i++) {
            TextLink tl = new TextLink();
            String link = links[i];
            int pos = link.indexOf('|');
            if (pos > 0) {
                tl.text = link.substring(0, pos);
                tl.url = link.substring(pos + 1).replace("http://", "zybd://");
                textLinks[i] = tl;
            }
        }
        return textLinks;
    }
}
