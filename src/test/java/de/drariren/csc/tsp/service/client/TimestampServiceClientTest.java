/*
 * JUnit tests that run the clients against an in-process stub server serving both the token
 * endpoint and two profiles, p256 with SHA-256 and p512 with SHA-512. The server starts once on a
 * free port, and its base URL is shared through static fields. Each test builds fresh clients, and
 * their token path selects a working or a failing token endpoint. Every successful response is
 * checked by parsing its RFC 3161 bytes with BouncyCastle.
 */
package de.drariren.csc.tsp.service.client;

import static org.junit.jupiter.api.Assertions.*;

import de.drariren.csc.authentication.keycloak.client.KeycloakAuthClient;
import de.drariren.csl.transport.HttpClient;
import de.drariren.csl.uom.CoreException;
import de.drariren.csl.uom.Document;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Set;

import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.tsp.TimeStampResponse;
import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import tspserver.TimestampServiceStub;

class TimestampServiceClientTest
{
  
  private static final byte[] DATA = "data to timestamp".getBytes(StandardCharsets.UTF_8);
  
  private static Server server;
  
  private static String base;
  
  @BeforeAll
  static void start()
          throws Exception
  {
    // Port 0 lets the system pick a free port, which the next line reads back into the base URL.
    server = TimestampServiceStub.start(0, Map.of("p256", "SHA-256", "p512", "SHA-512"));
    base = "http://127.0.0.1:" + server.getURI().getPort();
  }
  
  @AfterAll
  static void stop()
          throws Exception
  {
    server.stop();
  }
  
  private static KeycloakAuthClient authClient(String tokenPath)
  {
    return new KeycloakAuthClient(URI.create(base + tokenPath), "test", "secret");
  }
  
  private static AuthenticatedTimestampServiceClient client(String tokenPath)
  {
    return new AuthenticatedTimestampServiceClient(URI.create(base + "/tsp/profiles"), new HttpClient(),
            authClient(tokenPath));
  }
  
  /**
   * Asserts that the call throws CoreException and returns the message, so callers can look for
   * the HTTP status it carries.
   */
  private static String failure(org.junit.jupiter.api.function.Executable call)
  {
    return assertThrows(CoreException.class, call).getMessage();
  }
  
  @Test
  void profiles()
          throws Exception
  {
    BaseTimestampServiceClient client = client("/token");
    assertEquals(Set.of("p256", "p512"), Set.of(client.getProfileNames()));
    assertEquals("SHA-512", client.getFullDetails().get("p512").getDigestAlgorithm());
    assertEquals(2, client.getProfileNames().length);
    ProfileDetails details = client.getProfileDetails("p256");
    assertEquals(base + "/tsp/profiles/p256/hash", details.getHashURL());
    assertEquals("http://www.w3.org/2001/04/xmlenc#sha256", details.getDigestAlgorithmURI());
    // The stub answers an unknown profile with 404, which must appear in the exception message.
    assertTrue(failure(() -> client.getProfileDetails("unknown")).contains("404"));
    // An empty profile id must also fail, but only the throw is checked, not the message.
    failure(() -> client.getProfileDetails(""));
  }
  
  @Test
  void timestamp()
          throws Exception
  {
    BaseTimestampServiceClient client = client("/token");
    byte[] sha256 = MessageDigest.getInstance("SHA-256").digest(DATA);
    byte[] sha512 = MessageDigest.getInstance("SHA-512").digest(DATA);
    // With true the input is already a digest, so the imprint must equal sha512 itself. With false
    // the imprint must be the profile's hash of DATA.
    check(client.timestamp(sha512, "p512", true), sha512);
    check(client.timestamp(DATA, "p256", false), sha256);
    check(client.timestamp(new Document(DATA), "p256", false), sha256);
    check(client.timestamp(new ByteArrayInputStream(DATA), "p256", false), sha256);
    // A 32-byte SHA-256 digest sent as a p512 hash is rejected by the RFC 3161 generator, and the
    // stub turns that rejection into 400.
    assertTrue(failure(() -> client.timestamp(sha256, "p512", true)).contains("400"));
  }
  
  private static void check(TSPResponseData response, byte[] digest)
          throws Exception
  {
    TimeStampResponse tsResponse = new TimeStampResponse(response.getRfcTSPResponse());
    assertEquals(PKIStatus.GRANTED, tsResponse.getStatus());
    assertArrayEquals(digest, tsResponse.getTimeStampToken().getTimeStampInfo().getMessageImprintDigest());
    // The timestamped data must be exactly the encoded token inside the RFC 3161 response.
    assertArrayEquals(tsResponse.getTimeStampToken().getEncoded(), response.getTimestampedData());
  }
  
  @Test
  void tokens()
          throws Exception
  {
    URI profiles = URI.create(base + "/tsp/profiles");
    String token = authClient("/token").getAccessToken();
    TimestampServiceClient fixed = new TimestampServiceClient(profiles, new HttpClient(), token);
    assertEquals(2, fixed.getProfileNames().length);
    check(fixed.timestamp(DATA, "p512", false), MessageDigest.getInstance("SHA-512").digest(DATA));
    // The stub accepts only tokens it issued itself, so an invented one gets 401.
    TimestampServiceClient madeUp = new TimestampServiceClient(profiles, new HttpClient(), "made-up");
    assertTrue(failure(madeUp::getProfileNames).contains("401"));
    // The stub does not serve /no-token, so the token request fails before any timestamp request
    // is sent.
    assertEquals("authentication failed", failure(() -> client("/no-token").timestamp(DATA, "p256", false)));
  }
}
