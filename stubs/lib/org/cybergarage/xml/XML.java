// Replacement for part of the CyberLink for Java UPnP library, which no registry here serves: only the members this app calls.
package org.cybergarage.xml;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XML {
    /** The val attribute of the named element in a LastChange event, or null when it is absent. */
    public static String getEventElementString(String name, String xml) {
        if (xml == null)
            return null;
        Matcher m = Pattern.compile("<(?:\\w+:)?" + Pattern.quote(name) + "\\s[^>]*?val=[\"']([^\"']*)[\"']").matcher(xml);
        return m.find() ? unescape(m.group(1)) : null;
    }

    public static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }
}
