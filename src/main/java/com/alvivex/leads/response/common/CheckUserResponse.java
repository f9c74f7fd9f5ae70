/*
 * User check result with user code, greeting, maintenance text and two accuracy values.
 */
package com.alvivex.leads.response.common;

public class CheckUserResponse extends GenericResponse {
    public String UserCode;
    public String Greeting;
    public String MaintenanceMsg;
    public int GPSAccuracy;
    public int NetworkAccuracy;
}
