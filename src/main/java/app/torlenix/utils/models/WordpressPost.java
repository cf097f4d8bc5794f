/*
 * Models one post to be sent as an XML-RPC call, holding the target URL, login credentials, method
 * name and a map of post fields. The constructor fills in defaults, and callers may add or replace
 * fields through addParam or setPostStatus before asking for the parameters. getParams renders the
 * four param fragments, and the field map becomes a struct via getContentString. Every
 * user-supplied text passes through escapeXml, while optional basic credentials are kept apart and
 * handed back as a pair.
 */
package app.torlenix.utils.models;

import android.util.Pair;

import app.torlenix.netlib.models.XmlRpcInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WordpressPost implements XmlRpcInterface {
    public static final String TITLE = "post_title";
    public static final String CONTENT = "post_content";
    public String url;
    public String basicUser;
    public String basicPassword;
    /**
     * Key is the member name, the pair holds the type tag and the value. A repeated name replaces
     * the earlier entry.
     */
    public HashMap<String, Pair<String, String>> content;
    public String method;

    public String username;
    public String password;

    public WordpressPost(String url, String username, String password) {
        this.url = url;
        this.username = username;
        this.password = password;
        this.method = "wp.newPost";
        content = new HashMap<>();
        // These defaults make a new post published unless setPostStatus or addParam("post_status",
        // ...) overwrites the entry.
        content.put("post_type", new Pair<String, String>("string", "post"));
        content.put("post_status", new Pair<String, String>("string", "publish"));
    }

    public void setPostStatus(String status) {
        this.content.put("post_status", new Pair<String, String>("string", status));
    }

    public void addParam(String name, String type, String value) {
       // The field is public and non-final, so a caller could have set it to null, in which case
       // the call does nothing.
       if(this.content != null) {
           this.content.put(name, new Pair<String, String>(type, value));
       }
    }

    @Override
    public String getUrl() {
        return url;
    }

    public void setBasicCreds(String user, String password) {
        this.basicUser = user;
        this.basicPassword = password;
    }

    @Override
    public Pair<String, String> getBasicCreds() {
        // If setBasicCreds was never called, both halves of the pair are null.
        return new Pair<>(this.basicUser, this.basicPassword);
    }

    @Override
    public String getMethodCall() {
        return this.method;
    }

    // Builds an XML-RPC struct; each pair holds the value type tag and the value.
    private String getContentString() {
        StringBuilder body = new StringBuilder();
        String valueStart = "<value>";
        String valueEnd = "</value>";
        String memberStart = "<member>";
        String memberEnd = "</member>";
        String structStart = "<struct>";
        String structEnd = "</struct>";
        String nameStart = "<name>";
        String nameEnd = "</name>";
        String start;
        String end;
        body.append(structStart);
        Pair<String, String> p;
        // HashMap iteration order is unspecified, so members may come out in any order; struct
        // members are matched by name.
        for(Map.Entry<String, Pair<String, String>> e : content.entrySet()) {
            p = e.getValue();
            body.append(memberStart);
            body.append(nameStart); body.append(escapeXml(e.getKey())); body.append(nameEnd);
            body.append(valueStart);
            // The type tag is written unescaped, so it must be a valid element name. For example
            // ("string", "Hi & bye") renders as <value><string>Hi &amp; bye</string></value>.
            start = "<" + p.first + ">";
            body.append(start);body.append(escapeXml(p.second));
            end = "</" + p.first + ">";
            body.append(end);
            body.append(valueEnd);
            body.append(memberEnd);
        }
        body.append(structEnd);

        return body.toString();
    }

    // Parameters in order: blog id, username, password, post content struct.
    @Override
    public List<String> getParams() {
        List<String> params = new ArrayList<String>();
        String valueStart = "<param><value>";
        String valueEnd = "</value></param>";
        // The blog id is always sent as 0.
        params.add("<param><value><int>0</int></value></param>");
        String p = valueStart + "<string>" + escapeXml(this.username) + "</string>" + valueEnd;
        params.add(p);
        p = valueStart + "<string>" + escapeXml(this.password) + "</string>" + valueEnd;
        params.add(p);
        params.add(valueStart + getContentString() +valueEnd);
        return params;
    }

    private static String escapeXml(String value) {
        if (value == null) {
            // Null passes through, and appending or concatenating a null String writes the text
            // "null" into the output.
            return null;
        }
        StringBuilder out = new StringBuilder(value.length());
        // Each character is mapped once, so "a<b" becomes "a&lt;b" and an existing "&lt;" becomes
        // "&amp;lt;".
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
}
