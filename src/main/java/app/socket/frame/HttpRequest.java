/*
 * Request description stored as a Response, built from a URL. Path starts as "/", and protocols
 * and params start as null until they are set.
 */
package app.socket.frame;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class HttpRequest extends Response {
    public String method;
    public String url;
    public String path;
    public String[] protocols;
    public List<BasicNameValuePair> params;
    public HttpRequest(String url) {
        super();
        this.url = url;
        this.path = "/";
        this.protocols = null;
        this.params = null;
    }
}
