// Stand-in for the maker's library class, which is not available here.
package de.drariren.csl.transport;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class HttpClient extends AbstractHttpClient
{
  
  public HttpResponse get(URI uri)
          throws IOException
  {
    return execute(open(uri, "GET"));
  }
  
  public HttpResponse post(URI uri, HttpRequest entity, HttpHeader... headers)
          throws IOException
  {
    HttpURLConnection conn = open(uri, "POST");
    for (HttpHeader header : headers) {
      conn.setRequestProperty(header.getName(), header.getValue());
    }
    conn.setRequestProperty("Content-Type", entity.getContentType());
    conn.setDoOutput(true);
    if (entity.getContentLength() < 0) {
      conn.setChunkedStreamingMode(0);
    }
    else {
      conn.setFixedLengthStreamingMode(entity.getContentLength());
    }
    try (OutputStream out = conn.getOutputStream()) {
      entity.writeTo(out);
    }
    return execute(conn);
  }
  
  private HttpURLConnection open(URI uri, String method)
          throws IOException
  {
    HttpURLConnection conn = (HttpURLConnection) uri.toURL().openConnection();
    conn.setRequestMethod(method);
    defaultHeaders.forEach(conn::setRequestProperty);
    return conn;
  }
  
  private HttpResponse execute(HttpURLConnection conn)
          throws IOException
  {
    int status = conn.getResponseCode();
    List<HttpHeader> headers = new ArrayList<>();
    for (int i = 1; conn.getHeaderFieldKey(i) != null; i++) {
      headers.add(new HttpHeader(conn.getHeaderFieldKey(i), conn.getHeaderField(i)));
    }
    return new HttpResponse(status, headers,
            status >= 400 ? conn.getErrorStream() : conn.getInputStream());
  }
}
