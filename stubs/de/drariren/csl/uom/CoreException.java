// Stand-in for the maker's library class, which is not available here.
package de.drariren.csl.uom;

public class CoreException extends Exception
{
  
  public CoreException(String message)
  {
    super(message);
  }
  
  public CoreException(String message, Throwable cause)
  {
    super(message, cause);
  }
  
  public CoreException(Throwable cause)
  {
    super(cause);
  }
}
