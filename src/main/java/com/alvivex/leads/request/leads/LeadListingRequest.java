/*
 * Lead list query with mode, filter, sort, code type and region; the boxed PageIndex and PageSize
 * may be left null.
 */
package com.alvivex.leads.request.leads;

import com.alvivex.leads.request.common.GenericRequest;

public class LeadListingRequest extends GenericRequest {
    public String Mode;
    public String Filter;
    public String Sort;
    public Integer PageIndex;
    public Integer PageSize;
    public String CodeType;
    public String SalesRegionCode;
}
