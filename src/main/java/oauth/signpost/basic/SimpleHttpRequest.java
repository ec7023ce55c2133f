/*
 * A minimal request for the signpost OAuth library that carries only a URL. The method is always
 * GET, headers set on it are dropped, and it has no body or content type. unwrap returns the URL
 * string itself.
 */
package oauth.signpost.basic;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

public final class SimpleHttpRequest implements oauth.signpost.http.HttpRequest
{
  private String url;

  public SimpleHttpRequest(String url)
  {
    this.url = url;
  }

  public final void setHeader(String name, String value)
  {
  }

  public final String getMethod() {
    return "GET";
  }

  public final String getRequestUrl()
  {
    return this.url;
  }

  public final void setRequestUrl(String url)
  {
    this.url = url;
  }

  public final String getHeader(String name)
  {
    return null;
  }

  public final InputStream getMessagePayload() throws IOException
  {
    return null;
  }

  public final String getContentType() {
    return null;
  }

  public final Map<String, String> getAllHeaders()
  {
    return Collections.emptyMap();
  }

  public final Object unwrap()
  {
    return this.url;
  }
}
