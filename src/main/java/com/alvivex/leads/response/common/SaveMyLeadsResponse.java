/*
 * Lead save result that returns LeadCode alongside the common fields.
 */
package com.alvivex.leads.response.common;

public class SaveMyLeadsResponse extends GenericResponse {
    public String LeadCode;
}
