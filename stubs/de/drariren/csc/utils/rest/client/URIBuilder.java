// Stand-in for the maker's library class, which is not available here.
package de.drariren.csc.utils.rest.client;

import java.net.URI;

public class URIBuilder
{
  
  private final URI base;
  
  private String path, query;
  
  public URIBuilder(URI uri)
  {
    base = uri;
    path = uri.getRawPath() == null ? "" : uri.getRawPath();
    query = uri.getRawQuery();
  }
  
  @Override
  public URIBuilder clone()
  {
    return new URIBuilder(build());
  }
  
  public URIBuilder path(String segment)
  {
    path = path.replaceAll("/+$", "") + "/" + segment.replaceAll("^/+", "");
    return this;
  }
  
  public URIBuilder query(String query)
  {
    this.query = query;
    return this;
  }
  
  public URI build()
  {
    return URI.create(base.getScheme() + "://" + base.getRawAuthority() + path
            + (query == null ? "" : "?" + query));
  }
}
