/*
 * Lead listing reply: a sales region name, a list of lead details that starts empty, and a record
 * count, besides the inherited response fields.
 */
package com.alvivex.leads.response.leads;

import com.alvivex.leads.json.leads.LeadDetails;
import com.alvivex.leads.response.common.GenericResponse;

import java.util.ArrayList;

public class LeadListingResponse extends GenericResponse {
    public String SalesRegionName;
    public ArrayList<LeadDetails> List = new ArrayList<LeadDetails>();
    public int RecordCount;

}
