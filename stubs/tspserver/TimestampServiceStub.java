// Stand-in for the timestamp service and for the Keycloak token endpoint, which are not available here.
package tspserver;

import com.google.gson.Gson;

import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;
import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.io.Content;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.util.Callback;

public class TimestampServiceStub extends Handler.Abstract
{
  
  private static final String PROFILES = "/tsp/profiles";
  
  private static final long TOKEN_SECONDS = 300;
  
  private final Gson gson = new Gson();
  
  private final Map<String, String> profiles;
  
  private final Set<String> tokens = ConcurrentHashMap.newKeySet();
  
  private final AtomicLong serial = new AtomicLong();
  
  private final TimeStampTokenGenerator tokenGenerator;
  
  public static void main(String[] args)
          throws Exception
  {
    Map<String, String> profiles = new LinkedHashMap<>();
    for (int i = 1; i < args.length; i++) {
      String[] profile = args[i].split("=", 2);
      profiles.put(profile[0], profile[1]);
    }
    Server server = start(Integer.parseInt(args[0]), profiles);
    String base = "http://127.0.0.1:" + server.getURI().getPort();
    System.out.println("timestamp service: " + base + PROFILES);
    System.out.println("token endpoint: " + base + "/token");
    server.join();
  }
  
  public static Server start(int port, Map<String, String> profiles)
          throws Exception
  {
    Server server = new Server(new InetSocketAddress("127.0.0.1", port));
    server.setHandler(new TimestampServiceStub(profiles));
    server.start();
    return server;
  }
  
  private TimestampServiceStub(Map<String, String> profiles)
          throws Exception
  {
    this.profiles = profiles;
    KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
    keyPairGenerator.initialize(2048);
    KeyPair keyPair = keyPairGenerator.generateKeyPair();
    X500Name name = new X500Name("CN=Timestamp Service Stand-in");
    long now = System.currentTimeMillis();
    X509CertificateHolder certificate = new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
            new Date(now - 86400000L), new Date(now + 365 * 86400000L), name, keyPair.getPublic())
            .addExtension(Extension.extendedKeyUsage, true,
                    new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping))
            .build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate()));
    tokenGenerator = new TimeStampTokenGenerator(
            new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", keyPair.getPrivate(), certificate),
            new JcaDigestCalculatorProviderBuilder().build()
                    .get(new DefaultDigestAlgorithmIdentifierFinder().find("SHA-256")),
            new ASN1ObjectIdentifier("1.2.3.4.1"));
  }
  
  @Override
  public boolean handle(Request request, Response response, Callback callback)
          throws Exception
  {
    String path = Request.getPathInContext(request);
    if (path.equals("/token") && request.getMethod().equals("POST")) {
      String clientId = Request.getParameters(request).getValue("client_id");
      if (clientId == null) {
        return send(response, callback, 400, "text/plain", "missing client_id");
      }
      long now = System.currentTimeMillis() / 1000;
      // Unlike a Keycloak token endpoint, which checks the client secret and signs its access
      // tokens, this stub ignores client_secret and issues an unsigned token with alg none. Only a
      // missing client_id is rejected.
      String token = base64Url("{\"alg\":\"none\"}") + "." + base64Url(gson.toJson(Map.of("sub", clientId,
              "iat", now, "exp", now + TOKEN_SECONDS, "jti", UUID.randomUUID().toString()))) + ".";
      tokens.add(token);
      return send(response, callback, 200, "application/json", gson.toJson(Map.of("access_token", token,
              "token_type", "Bearer", "expires_in", TOKEN_SECONDS)));
    }
    if (!path.startsWith(PROFILES)) {
      return false;
    }
    String auth = request.getHeaders().get(HttpHeader.AUTHORIZATION);
    if (auth == null || !auth.startsWith("Bearer ") || !tokens.contains(auth.substring(7))) {
      return send(response, callback, 401, "text/plain", "unauthorized");
    }
    String root = "http://" + Request.getServerName(request) + ":" + Request.getServerPort(request) + PROFILES;
    String[] parts = path.substring(PROFILES.length()).split("/");
    if (parts.length <= 1) {
      Map<String, Object> details = new LinkedHashMap<>();
      List<String> urls = new ArrayList<>();
      profiles.keySet().forEach(id -> {
        details.put(id, details(root, id));
        urls.add(root + "/" + id);
      });
      boolean all = "allDetails=true".equals(request.getHttpURI().getQuery());
      return send(response, callback, 200, "application/json", gson.toJson(all ? details : urls));
    }
    String algorithm = profiles.get(parts[1]);
    if (algorithm == null || parts.length > 3) {
      return send(response, callback, 404, "text/plain", "unknown profile " + parts[1]);
    }
    if (parts.length == 2) {
      return send(response, callback, 200, "application/json", gson.toJson(details(root, parts[1])));
    }
    byte[] data = Content.Source.asInputStream(request).readAllBytes();
    byte[] hash = parts[2].equals("file") ? MessageDigest.getInstance(algorithm).digest(data) : data;
    TimeStampRequest tsRequest = new TimeStampRequestGenerator()
            .generate(new DefaultDigestAlgorithmIdentifierFinder().find(algorithm).getAlgorithm(), hash);
    TimeStampResponse tsResponse = new TimeStampResponseGenerator(tokenGenerator, TSPAlgorithms.ALLOWED)
            .generate(tsRequest, BigInteger.valueOf(serial.incrementAndGet()), new Date());
    if (tsResponse.getTimeStampToken() == null) {
      return send(response, callback, 400, "text/plain", tsResponse.getStatusString());
    }
    response.getHeaders().put("rfcTSPResponse", Base64.getEncoder().encodeToString(tsResponse.getEncoded()));
    return send(response, callback, 200, "application/octet-stream", tsResponse.getTimeStampToken().getEncoded());
  }
  
  private Map<String, Object> details(String root, String id)
  {
    return Map.of("serviceActive", true, "profileID", id, "hashURL", root + "/" + id + "/hash",
            "fileURL", root + "/" + id + "/file", "digestAlgorithm", profiles.get(id));
  }
  
  private static String base64Url(String json)
  {
    return Base64.getUrlEncoder().withoutPadding().encodeToString(json.getBytes(StandardCharsets.UTF_8));
  }
  
  private static boolean send(Response response, Callback callback, int status, String type, Object body)
  {
    response.setStatus(status);
    response.getHeaders().put(HttpHeader.CONTENT_TYPE, type);
    byte[] bytes = body instanceof byte[] ? (byte[]) body : ((String) body).getBytes(StandardCharsets.UTF_8);
    response.write(true, ByteBuffer.wrap(bytes), callback);
    return true;
  }
}
