// Stand-in for the maker's library class, which is not available here.
package de.drariren.csl.transport;

import de.drariren.csl.transport.exception.ResponseException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AbstractHttpClient
{
  
  protected final Map<String, String> defaultHeaders = new LinkedHashMap<>();
  
  public void addDefaultHeader(String name, String value)
  {
    defaultHeaders.put(name, value);
  }
  
  public static void checkResponseErrors(HttpResponse response)
          throws IOException
  {
    if (response.getStatusCode() >= 400) {
      String body = "";
      if (response.getContent() != null) {
        try (InputStream in = response.getContent()) {
          body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
      }
      throw new ResponseException(response.getStatusCode(), body);
    }
  }
}
