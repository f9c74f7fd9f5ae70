/*
 * Dashboard request that adds nothing to the common user code and version.
 */
package com.alvivex.leads.request.common;

public class DashboardRequest extends GenericRequest {

}
