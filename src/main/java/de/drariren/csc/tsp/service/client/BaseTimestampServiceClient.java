/*
 * Client for a REST timestamp service rooted at a base URI. The timestamp overloads build
 * "<profileID>/hash" or "<profileID>/file" under that base and POST the payload as
 * application/octet-stream through postData. postData checks the response, decodes the base64
 * rfcTSPResponse header and reads the body, and returns both in a TSPResponseData. The profile
 * queries GET the base URI, the base URI with allDetails=true, or base/profileID, and parse the
 * JSON body with Gson. Every failure leaves as a CoreException; a ResponseException's status code
 * is put into the message. setAuthToken places a bearer header on the shared HttpClient, and
 * subclasses call it before requests.
 */
package de.drariren.csc.tsp.service.client;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.drariren.csc.utils.rest.client.URIBuilder;
import de.drariren.csl.transport.AbstractHttpClient;
import de.drariren.csl.transport.HttpClient;
import de.drariren.csl.transport.HttpHeader;
import de.drariren.csl.transport.HttpRequest;
import de.drariren.csl.transport.HttpResponse;
import de.drariren.csl.transport.entity.ByteArrayRequest;
import de.drariren.csl.transport.entity.InputStreamRequest;
import de.drariren.csl.transport.exception.ResponseException;
import de.drariren.csl.uom.CoreException;
import de.drariren.csl.uom.Document;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URI;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseTimestampServiceClient
{
  
  private static final Logger LOGGER =
          LoggerFactory.getLogger(BaseTimestampServiceClient.class);
  
  /**
   * Name of the response header that carries the RFC timestamp response, base64-encoded.
   */
  protected static final String HEADER_RFCTSPRESPONSE = "rfcTSPResponse";
  
  /**
   * Shared by all methods; each one clones it before adding a path or query, so the base stays
   * unchanged between calls.
   */
  protected URIBuilder baseUriBuilder;
  
  protected HttpClient httpClient;
  
  protected BaseTimestampServiceClient(
          HttpClient httpClient,
          URI baseURI)
  {
    this.httpClient = httpClient;
    baseUriBuilder = new URIBuilder(baseURI);
  }
  
  /**
   * For example, profileID "p1" with hashed=true gives the path "p1/hash" under the base URI, and
   * hashed=false gives "p1/file". A null or empty ID throws before any request is made.
   */
  protected URI buildRequestURI(String profileID, boolean hashed)
          throws CoreException
  {
    String path = "";
    if (profileID != null && !profileID.isEmpty()) {
      path += profileID;
      if (hashed) {
        path += "/hash";
      }
      else {
        path += "/file";
      }
      return baseUriBuilder.clone().path(path).build();
    }
    else {
      LOGGER.error("missing parameter ProfileID !");
      throw new CoreException("missing paramerter ProfileID !");
    }
    
  }

  protected byte[] getData(URI uri)
	  throws CoreException {
    try {
      HttpResponse httpResponse = this.httpClient.get(uri);
      // A ResponseException from the GET or from this check is turned into a CoreException whose
      // message carries the status code.
      AbstractHttpClient.checkResponseErrors(httpResponse);
      return readResponse(httpResponse);
    }
    catch (ResponseException e) {
      throw new CoreException(
	              "Server returned error response Code: " + e.getStatus()
	                      + " - " + e.getMessage(),
	              e);
    }
    catch (CoreException e) {
      // Rethrown as is, so that the generic catch below does not wrap it a second time.
      throw e;
    }
    catch (Exception e) {
      LOGGER.error("error get request: {}", e.getMessage());
      throw new CoreException(e);
    }
  }

  protected TSPResponseData postData(URI requestURI, HttpRequest entity)
          throws CoreException
  {
    try {
      // TODO: handle MediaType (dont use here the default static type
      // "application/octet-stream")?
      HttpResponse httpResponse = this.httpClient.post(requestURI, entity,
            new HttpHeader("Accept", "application/octet-stream"));
      AbstractHttpClient.checkResponseErrors(httpResponse);

      // The header is read before the body. The result is null when the header is absent, and an
      // invalid base64 value ends up in the generic catch as a CoreException.
      byte[] rfcTSPResponse = readRFCtspResponse(httpResponse.getHeader());
      byte[] timestampedData = readResponse(httpResponse);

      return new TSPResponseData(timestampedData, rfcTSPResponse);
    }
    catch (ResponseException e) {
      throw new CoreException(
              "Server returned error response Code " + e.getStatus() + " - "
                      + e.getMessage(),
              e);
    }
    catch (CoreException e) {
      throw e;
    }
    catch (Exception e) {
      LOGGER.error("error post request: {}", e.getMessage());
      throw new CoreException(e);
    }
    
  }

  protected byte[] readResponse(HttpResponse httpResponse)
          throws CoreException
  {
    try {
      // try-with-resources closes the content stream once it has been fully read into memory,
      // including when reading fails.
      try (InputStream in = httpResponse.getContent()) {
	      return IOUtils.toByteArray(in);
	    }
	  }
    catch (Exception e) {
      LOGGER.error("error while reading bytes from response {}", e.getMessage());
      throw new CoreException(e);
    }
  }

  /**
   * Returns the first header whose name equals the constant exactly; the comparison is
   * case-sensitive. It returns null for null or empty headers, or when no header matches.
   */
  protected byte[] readRFCtspResponse(List<HttpHeader> headers)
  {
    byte[] rfcTSPResponse = null;
    
    if (headers != null && !headers.isEmpty()) {
      for (HttpHeader httpHeader : headers) {
        if (HEADER_RFCTSPRESPONSE.equals(httpHeader.getName())) {
          rfcTSPResponse = Base64.getDecoder().decode(httpHeader.getValue());
          break;
        }
      }
    }
    return rfcTSPResponse;
  }
  
  /**
   * timestamp data
   * 
   * @param data input bytes
   * @param profileID id of the timestamp profile
   * @param hashed true if data is a hash value
   * @return the timestamp response
   * @throws CoreException if the request fails
   */
  public TSPResponseData timestamp(byte[] data, String profileID, boolean hashed)
          throws CoreException
  {
    URI requestURI = buildRequestURI(profileID, hashed);
    return postData(requestURI,
            new ByteArrayRequest(data, "application/octet-stream", null));
  }
  
  public TSPResponseData timestamp(Document document, String profileID,
          boolean hashed)
          throws CoreException
  {
    URI requestURI = buildRequestURI(profileID, hashed);
    try {
      // The Document's stream is closed after postData returns, whether the call succeeded or
      // failed.
      try (InputStream is = document.getInputStream()) {
	      return postData(requestURI,
	              new InputStreamRequest(is,
                      "application/octet-stream", null));
	    }
	  }
    catch (ResponseException e) {
      throw new CoreException(
              "Server returned error response Code " + e.getStatus() + " - "
                      + e.getMessage(),
              e);
    }
    catch (CoreException e) {
      throw e;
    }
    catch (Exception e) {
      LOGGER.error("while requesting for timestamp with Document {}",
              e.getMessage());
      throw new CoreException(e);
    }
  }
  
  public TSPResponseData timestamp(InputStream data, String profileID,
          boolean hashed)
          throws CoreException
  {
    URI requestURI = buildRequestURI(profileID, hashed);
    return postData(requestURI,
            new InputStreamRequest(data, "application/octet-stream", null));
  }
  
  public String[] getProfileNames()
          throws CoreException
  {
    try {
      // GETs the bare base URI and expects a JSON array of profile URIs. The name is taken as the
      // last path segment: "/tsp/p1" splits to ["", "tsp", "p1"], which gives "p1". A trailing
      // slash still gives "p1", because split drops trailing empty strings.
      URI requestURI = baseUriBuilder.clone().build();
      byte[] data = getData(requestURI);
      // Decodes the body with the platform default charset.
      String profilesJson = new String(data);
      Gson gson = new Gson();
      String[] profileURIs = gson.fromJson(profilesJson, String[].class);
      String[] profileNames = new String[profileURIs.length];
      for (int i = 0; i < profileURIs.length; i++) {
	      URI profileURI = new URI(profileURIs[i]);
	      String[] pathSegments = profileURI.getPath().split("/");
	      profileNames[i] = pathSegments[pathSegments.length - 1];
	    }
      return profileNames;
    }
    catch (CoreException e) {
      throw e;
    }
    catch (Exception e) {
      LOGGER.error("error getting ProfileNames {}", e.getMessage());
      throw new CoreException(e);
    }
  }
  
  public Map<String, ProfileDetails> getFullDetails()
          throws CoreException
  {
    try {
      // query() is applied to the clone, so the shared baseUriBuilder stays without it.
      URI requestURI = baseUriBuilder.clone().query("allDetails=true").build();
      byte[] data = getData(requestURI);
      String profilesJson = new String(data);
      
      // The anonymous TypeToken subclass keeps the generic Map<String, ProfileDetails> type, so
      // Gson can build ProfileDetails values instead of plain maps.
      Type type = new TypeToken<Map<String, ProfileDetails>>()
      {
      }.getType();
      return new Gson().fromJson(profilesJson, type);
    }
    catch (CoreException e) {
      throw e;
    }
    catch (Exception e) {
      LOGGER.error("error getting FullDetails {}", e.getMessage());
      throw new CoreException(e);
    }
  }
  
  public ProfileDetails getProfileDetails(String profileID)
          throws CoreException
  {
    if (profileID != null && !profileID.isEmpty()) {
      try {
	      // For example, ID "p1" appends "/p1" to the base path. The response is parsed as a
	      // single ProfileDetails object.
	      URI requestURI = baseUriBuilder.clone().path("/" + profileID).build();
	      byte[] data = getData(requestURI);
	      String profilesJson = new String(data);
	      
	      return new Gson().fromJson(profilesJson, ProfileDetails.class);
	    }
      catch (CoreException e) {
	      throw e;
	    }
      catch (Exception e) {
	      LOGGER.error("error getting profile details {}", e.getMessage());
        throw new CoreException(e);
      }
    }
    else {
      LOGGER.error("missing parameter ProfileID !");
      throw new CoreException("missing paramerter ProfileID !");
    }
    
  }

  /**
   * Registers "Bearer <token>" as a default header on the HttpClient passed to the constructor; a
   * null token yields "Bearer null".
   */
  public void setAuthToken(String token) {
    this.httpClient.addDefaultHeader("Authorization",
            "Bearer " + token);
  }

}
