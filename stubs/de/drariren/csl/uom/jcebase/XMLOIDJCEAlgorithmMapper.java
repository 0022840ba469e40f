// Stand-in for the maker's library class, which is not available here.
package de.drariren.csl.uom.jcebase;

import java.util.Map;

public class XMLOIDJCEAlgorithmMapper
{
  
  private static final XMLOIDJCEAlgorithmMapper MAPPER = new XMLOIDJCEAlgorithmMapper();
  
  private static final Map<String, String> XML_DIGESTS = Map.of(
          "SHA-1", "http://www.w3.org/2000/09/xmldsig#sha1",
          "SHA-224", "http://www.w3.org/2001/04/xmldsig-more#sha224",
          "SHA-256", "http://www.w3.org/2001/04/xmlenc#sha256",
          "SHA-384", "http://www.w3.org/2001/04/xmldsig-more#sha384",
          "SHA-512", "http://www.w3.org/2001/04/xmlenc#sha512");
  
  public static XMLOIDJCEAlgorithmMapper getMapper()
  {
    return MAPPER;
  }
  
  public String mapJCEAlgorithmXML(String jceAlgorithm)
  {
    return jceAlgorithm == null ? null : XML_DIGESTS.get(jceAlgorithm);
  }
}
