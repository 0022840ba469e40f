/*
 * Holds one profile's settings, filled by Gson from the service's JSON. Field names must match the
 * JSON keys. getDigestAlgorithmURI maps the stored algorithm name through a shared mapper on each
 * call. toJson and toString both serialize the fields back with Gson.
 */
package de.drariren.csc.tsp.service.client;

import com.google.gson.Gson;

import de.drariren.csl.uom.jcebase.XMLOIDJCEAlgorithmMapper;

public class ProfileDetails
{
  
  private boolean serviceActive;
  
  private String profileID, hashURL, fileURL, digestAlgorithm;
  
  public boolean isServiceActive()
  {
    return serviceActive;
  }
  
  public void setServiceActive(boolean serviceActive)
  {
    this.serviceActive = serviceActive;
  }
  
  public String getProfileID()
  {
    return profileID;
  }
  
  public void setProfileID(String profileID)
  {
    this.profileID = profileID;
  }
  
  public String getHashURL()
  {
    return hashURL;
  }
  
  public void setHashURL(String hashURL)
  {
    this.hashURL = hashURL;
  }
  
  public String getFileURL()
  {
    return fileURL;
  }
  
  public void setFileURL(String fileURL)
  {
    this.fileURL = fileURL;
  }
  
  public String getDigestAlgorithm()
  {
    return digestAlgorithm;
  }
  
  /**
   * This value is computed on each call and not stored, so Gson's field-based serialization in
   * toString never includes it.
   */
  public String getDigestAlgorithmURI()
  {
    return XMLOIDJCEAlgorithmMapper.getMapper()
            .mapJCEAlgorithmXML(digestAlgorithm);
  }
  
  public void setDigestAlgorithm(String digestAlgorithm)
  {
    this.digestAlgorithm = digestAlgorithm;
  }
  
  /**
   * Same output as toString: a Gson serialization of the four fields.
   */
  public String toJson()
  {
    return toString();
  }
  
  @Override
  public String toString()
  {
    return new Gson().toJson(this);
  }
}
