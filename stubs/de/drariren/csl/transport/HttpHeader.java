// Stand-in for the maker's library class, which is not available here.
package de.drariren.csl.transport;

public class HttpHeader
{
  
  private final String name, value;
  
  public HttpHeader(String name, String value)
  {
    this.name = name;
    this.value = value;
  }
  
  public String getName()
  {
    return name;
  }
  
  public String getValue()
  {
    return value;
  }
}
