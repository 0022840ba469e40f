// Stand-in for the maker's library class, which is not available here.
package de.drariren.csl.uom;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class Document
{
  
  private final byte[] content;
  
  public Document(byte[] content)
  {
    this.content = content;
  }
  
  public InputStream getInputStream()
  {
    return new ByteArrayInputStream(content);
  }
}
