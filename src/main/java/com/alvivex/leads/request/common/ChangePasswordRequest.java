/*
 * Password change request carrying old, new and confirmation values.
 */
package com.alvivex.leads.request.common;

public class ChangePasswordRequest extends GenericRequest{
    public String UserId = "";
    public String OldPwd;
    public String NewPwd;
    public String ConfirmPwd;
}
