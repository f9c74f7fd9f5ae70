/*
 * Account init request sending only the common user code and version.
 */
package com.alvivex.leads.request.common;

public class InitMyAccountRequest extends GenericRequest{
}
