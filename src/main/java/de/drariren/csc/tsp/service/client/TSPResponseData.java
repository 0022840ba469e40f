/*
 * Pairs the timestamped response body with the decoded rfcTSPResponse header. The arrays are
 * stored and returned without copying, and rfcTSPResponse is null when the header was missing.
 */
package de.drariren.csc.tsp.service.client;

public class TSPResponseData
{
  
  private byte[] timestampedData;
  
  private byte[] rfcTSPResponse;
  
  public TSPResponseData(byte[] timestampedData, byte[] rfcTSPResponse)
  {
    this.timestampedData = timestampedData;
    this.rfcTSPResponse = rfcTSPResponse;
  }
  
  public byte[] getTimestampedData()
  {
    return timestampedData;
  }
  
  public byte[] getRfcTSPResponse()
  {
    return rfcTSPResponse;
  }
  
}
