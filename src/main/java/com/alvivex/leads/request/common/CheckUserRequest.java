/*
 * User check request with email, password, instance id and user id.
 */
package com.alvivex.leads.request.common;

public class CheckUserRequest extends GenericRequest {
    public String EmailId;
    public String Password;
    public String InstanceId;
    public String UserId;
}
