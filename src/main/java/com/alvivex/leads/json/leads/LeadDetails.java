/*
 * Data holder for one lead. It carries site and branch details, status text and abbreviation,
 * approval, remarks and reasons, a photo flag, coordinates and a Buffer value.
 */
package com.alvivex.leads.json.leads;

public class LeadDetails {
    public String LeadCode;
    public String LeadDate;
    public String SiteName;
    public String Address;
    public String BranchName;
    public String BranchHeadWithMobileNo;
    public String LeadStatus;
    public String LeadStatusText;
    public String ApprovalId;
    public String Remarks;
    public String StatusAbv;
    public String ReasonDetails;
    public boolean HasPhoto;
    public double Latitude;
    public double Longitude;
    public int Buffer;
}
