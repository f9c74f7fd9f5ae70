/*
 * Fake GPS log entry; it doesn't extend GenericRequest, so it carries no version number.
 */
package com.alvivex.leads.request.common;

public class SaveFakeGPSLogRequest {
    public double Longitude;
    public double Latitude;
    public String MobileUserCode;
    public String Screen;
}
