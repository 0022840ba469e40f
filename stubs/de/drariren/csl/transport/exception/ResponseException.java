// Stand-in for the maker's library class, which is not available here.
package de.drariren.csl.transport.exception;

import java.io.IOException;

public class ResponseException extends IOException
{
  
  private final int status;
  
  public ResponseException(int status, String message)
  {
    super(message);
    this.status = status;
  }
  
  public int getStatus()
  {
    return status;
  }
}
