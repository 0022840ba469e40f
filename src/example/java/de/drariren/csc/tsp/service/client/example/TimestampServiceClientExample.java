/*
 * Command-line demonstration of the authenticated timestamp client. A Keycloak auth client is
 * built for the token URI with a fixed client id and secret and handed to a client for the base
 * URI. The program prints every profile name, then each profile's JSON and digest algorithm URI,
 * then timestamps each listed file with the chosen profile. A CoreException is printed to standard
 * error and ends the process with status 1, while other exceptions propagate out of main.
 */
package de.drariren.csc.tsp.service.client.example;

import de.drariren.csc.authentication.keycloak.client.KeycloakAuthClient;
import de.drariren.csc.tsp.service.client.AuthenticatedTimestampServiceClient;
import de.drariren.csc.tsp.service.client.ProfileDetails;
import de.drariren.csc.tsp.service.client.TSPResponseData;
import de.drariren.csl.transport.HttpClient;
import de.drariren.csl.uom.CoreException;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;

public class TimestampServiceClientExample
{
  
  // Args: BASE_URI TOKEN_URI PROFILE FILE...
  public static void main(String[] args)
          throws Exception
  {
    KeycloakAuthClient authClient = new KeycloakAuthClient(URI.create(args[1]), "example", "secret");
    AuthenticatedTimestampServiceClient client =
            new AuthenticatedTimestampServiceClient(URI.create(args[0]), new HttpClient(), authClient);
    try {
      System.out.println("profiles: " + Arrays.toString(client.getProfileNames()));
      for (Map.Entry<String, ProfileDetails> entry : client.getFullDetails().entrySet()) {
        System.out.println(entry.getKey() + ": " + entry.getValue().toJson() + " "
                + entry.getValue().getDigestAlgorithmURI());
      }
      // Arguments from index 3 onward are file paths, so with only three arguments no file is
      // timestamped.
      for (int i = 3; i < args.length; i++) {
        // The whole file is read into memory. As in the tests, false sends raw content for the
        // profile's algorithm to hash rather than a ready digest.
        TSPResponseData response = client.timestamp(Files.readAllBytes(Path.of(args[i])), args[2], false);
        System.out.println(args[i] + ": timestamp " + response.getTimestampedData().length
                + " bytes, RFC 3161 response " + response.getRfcTSPResponse().length + " bytes");
      }
    }
    catch (CoreException e) {
      System.err.println(e.getMessage());
      System.exit(1);
    }
  }
}
