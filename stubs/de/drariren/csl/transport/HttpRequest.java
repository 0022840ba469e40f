// Stand-in for the maker's library class, which is not available here.
package de.drariren.csl.transport;

import java.io.IOException;
import java.io.OutputStream;

public abstract class HttpRequest
{
  
  private final String contentType;
  
  protected HttpRequest(String contentType, String charset)
  {
    this.contentType = charset == null ? contentType : contentType + "; charset=" + charset;
  }
  
  public String getContentType()
  {
    return contentType;
  }
  
  // -1 when unknown, which sends the body chunked.
  public long getContentLength()
  {
    return -1;
  }
  
  public abstract void writeTo(OutputStream out)
          throws IOException;
}
