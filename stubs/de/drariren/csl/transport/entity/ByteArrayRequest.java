// Stand-in for the maker's library class, which is not available here.
package de.drariren.csl.transport.entity;

import de.drariren.csl.transport.HttpRequest;

import java.io.IOException;
import java.io.OutputStream;

public class ByteArrayRequest extends HttpRequest
{
  
  private final byte[] data;
  
  public ByteArrayRequest(byte[] data, String contentType, String charset)
  {
    super(contentType, charset);
    this.data = data;
  }
  
  @Override
  public long getContentLength()
  {
    return data.length;
  }
  
  @Override
  public void writeTo(OutputStream out)
          throws IOException
  {
    out.write(data);
  }
}
