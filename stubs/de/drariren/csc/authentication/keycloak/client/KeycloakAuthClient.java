// Stand-in for the maker's library class, which is not available here.
package de.drariren.csc.authentication.keycloak.client;

import com.google.gson.Gson;

import de.drariren.csl.transport.AbstractHttpClient;
import de.drariren.csl.transport.HttpClient;
import de.drariren.csl.transport.HttpResponse;
import de.drariren.csl.transport.entity.ByteArrayRequest;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.keycloak.jose.jws.JWSInput;
import org.keycloak.jose.jws.JWSInputException;

public class KeycloakAuthClient
{
  
  private final URI tokenEndpoint;
  
  private final String clientId, clientSecret;
  
  public KeycloakAuthClient(URI tokenEndpoint, String clientId, String clientSecret)
  {
    this.tokenEndpoint = tokenEndpoint;
    this.clientId = clientId;
    this.clientSecret = clientSecret;
  }
  
  public String getAccessToken()
          throws IOException, JWSInputException
  {
    String form = "grant_type=client_credentials&client_id=" + encode(clientId)
            + "&client_secret=" + encode(clientSecret);
    HttpResponse response = new HttpClient().post(tokenEndpoint, new ByteArrayRequest(
            form.getBytes(StandardCharsets.UTF_8), "application/x-www-form-urlencoded", "UTF-8"));
    AbstractHttpClient.checkResponseErrors(response);
    try (InputStream in = response.getContent()) {
      Map<?, ?> json = new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), Map.class);
      String token = (String) json.get("access_token");
      new JWSInput(token);
      return token;
    }
  }
  
  private static String encode(String value)
  {
    return URLEncoder.encode(value, StandardCharsets.UTF_8);
  }
}
