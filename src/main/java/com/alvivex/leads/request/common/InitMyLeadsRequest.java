/*
 * Lead init request sending only the common user code and version.
 */
package com.alvivex.leads.request.common;

public class InitMyLeadsRequest extends GenericRequest{
}
