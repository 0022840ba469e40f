/*
 * Client that uses a fixed bearer token, set once in the constructor. Every later request through
 * the HttpClient reuses that token, with no per-call refresh.
 */
package de.drariren.csc.tsp.service.client;

import de.drariren.csl.transport.HttpClient;

import java.net.URI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * default client
 */
public class TimestampServiceClient extends BaseTimestampServiceClient
{
  
  private static final Logger LOGGER =
          LoggerFactory.getLogger(TimestampServiceClient.class);

  public TimestampServiceClient(URI baseURI, HttpClient httpClient, String authToken)
  {
    super(httpClient, baseURI);
    setAuthToken(authToken);
    LOGGER.debug("TimestampServiceClient created");
  }
  
}
