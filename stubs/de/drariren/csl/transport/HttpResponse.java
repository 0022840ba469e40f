// Stand-in for the maker's library class, which is not available here.
package de.drariren.csl.transport;

import java.io.InputStream;
import java.util.List;

public class HttpResponse
{
  
  private final int statusCode;
  
  private final List<HttpHeader> header;
  
  private final InputStream content;
  
  public HttpResponse(int statusCode, List<HttpHeader> header, InputStream content)
  {
    this.statusCode = statusCode;
    this.header = header;
    this.content = content;
  }
  
  public int getStatusCode()
  {
    return statusCode;
  }
  
  public List<HttpHeader> getHeader()
  {
    return header;
  }
  
  public InputStream getContent()
  {
    return content;
  }
}
