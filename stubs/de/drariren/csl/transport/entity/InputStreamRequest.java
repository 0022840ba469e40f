// Stand-in for the maker's library class, which is not available here.
package de.drariren.csl.transport.entity;

import de.drariren.csl.transport.HttpRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class InputStreamRequest extends HttpRequest
{
  
  private final InputStream data;
  
  public InputStreamRequest(InputStream data, String contentType, String charset)
  {
    super(contentType, charset);
    this.data = data;
  }
  
  @Override
  public void writeTo(OutputStream out)
          throws IOException
  {
    data.transferTo(out);
  }
}
