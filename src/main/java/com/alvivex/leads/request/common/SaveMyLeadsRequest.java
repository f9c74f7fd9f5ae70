/*
 * Lead save request. It carries the location fix (coordinates, provider, accuracy, time), geocoded
 * address parts, site and contact details, remarks, and the device make, model and OS version.
 */
package com.alvivex.leads.request.common;

public class SaveMyLeadsRequest extends GenericRequest {
    public String LeadCode;
    public double Latitude;   //latitude
    public double Longitude;    //longitude
    public String LeadAddress = "";
    public String Provider;
    public int Accuracy;
    public String AcqTime;
    public String FeatureName;
    public String MobileNo;
    public String CountryCode;
    public String SiteName;
    public String Remarks;
    /**
     * RoadName defaults to a single space, while the other address parts default to empty strings.
     */
    public String RoadName = " ";
    public String SubLocality = "";
    public String Locality = "";
    public String AdminArea = "";
    public String SubAdminArea = "";
    public String Country = "";
    public String PostalCode = "";
    public String Manufacturer;
    public String Model;
    public String OsVersion;
    public String SavePhotoTime;
}
