/*
 * Wraps the base timestamp client so that each timestamp call and the profile-name lookup first
 * fetches an access token from the Keycloak client, then runs the inherited request. Each override
 * calls setAuthToken with a freshly fetched token, which sets the Authorization header on the
 * shared HttpClient before the base method builds the URI and sends the request. A token failure,
 * whether IOException or JWSInputException, is rethrown as CoreException with the message
 * "authentication failed" before any request is sent. getFullDetails and getProfileDetails are
 * inherited unchanged and fetch no token of their own.
 */
package de.drariren.csc.tsp.service.client;

import de.drariren.csc.authentication.keycloak.client.KeycloakAuthClient;
import de.drariren.csl.transport.HttpClient;
import de.drariren.csl.uom.CoreException;
import de.drariren.csl.uom.Document;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import org.keycloak.jose.jws.JWSInputException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * authenticated timestamp service client
 */
public class AuthenticatedTimestampServiceClient extends BaseTimestampServiceClient
{
  
  private static final String MESSAGE_PREFIX_AUTHENTICATION_FAILED =
      "authentication failed";
  
  private static final Logger LOGGER =
          LoggerFactory.getLogger(AuthenticatedTimestampServiceClient.class);

  /**
   * Package-private and asked for a token once per overridden call, so no token is cached in this
   * class.
   */
  KeycloakAuthClient keycloakAuthClient;
  
  /**
   * The argument order differs from the base constructor, which takes the HttpClient first and the
   * URI second.
   */
  public AuthenticatedTimestampServiceClient(URI baseURI, HttpClient httpClient, KeycloakAuthClient authClient)
  {
    super(httpClient, baseURI);
    this.keycloakAuthClient = authClient;
    LOGGER.debug("AuthenticatedTimestampServiceClient created");
  }
  
  /*
   * (non-Javadoc)
   * 
   * @see
   * de.drariren.csc.tsp.service.client.BaseTimestampServiceClient#timestamp
   * (byte[], java.lang.String, boolean)
   */
  @Override
  public TSPResponseData timestamp(byte[] data, String profileID,
          boolean hashed)
          throws CoreException
  {
    try {
      // The token must be set before the delegated call, because the base method reads the
      // HttpClient's default headers when it sends the request.
      setAuthToken(keycloakAuthClient.getAccessToken());
    }
    catch (IOException | JWSInputException e) {
      throw new CoreException(MESSAGE_PREFIX_AUTHENTICATION_FAILED, e);
    }
    return super.timestamp(data, profileID, hashed);
  }
  
  /*
   * (non-Javadoc)
   * 
   * @see
   * de.drariren.csc.tsp.service.client.BaseTimestampServiceClient#timestamp
   * (de.drariren.csl.uom.Document, java.lang.String, boolean)
   */
  @Override
  public TSPResponseData timestamp(Document document, String profileID,
          boolean hashed)
          throws CoreException
  {
    try {
      // Same per-call token refresh as the byte-array variant, done before the Document's stream
      // is opened.
      setAuthToken(keycloakAuthClient.getAccessToken());
    }
    catch (IOException | JWSInputException e) {
      throw new CoreException(MESSAGE_PREFIX_AUTHENTICATION_FAILED, e);
    }
    return super.timestamp(document, profileID, hashed);
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * de.drariren.csc.tsp.service.client.BaseTimestampServiceClient#timestamp
   * (java.io.InputStream, java.lang.String, boolean)
   */
  @Override
  public TSPResponseData timestamp(InputStream data, String profileID,
          boolean hashed)
          throws CoreException
  {
    try {
      setAuthToken(keycloakAuthClient.getAccessToken());
    }
    catch (IOException | JWSInputException e) {
      throw new CoreException(MESSAGE_PREFIX_AUTHENTICATION_FAILED, e);
    }
    return super.timestamp(data, profileID, hashed);
  }
  
  /*
   * (non-Javadoc)
   * 
   * @see de.drariren.csc.tsp.service.client.BaseTimestampServiceClient#
   * getProfileNames()
   */
  @Override
  public String[] getProfileNames()
          throws CoreException
  {
    try {
      // The profile listing is a GET, but it still carries the freshly fetched bearer token.
      setAuthToken(keycloakAuthClient.getAccessToken());
    }
    catch (IOException | JWSInputException e) {
      throw new CoreException(MESSAGE_PREFIX_AUTHENTICATION_FAILED, e);
    }
    return super.getProfileNames();
  }
  
}
