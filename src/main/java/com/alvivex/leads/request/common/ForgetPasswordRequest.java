/*
 * Forgotten-password request keyed by UserId, which defaults to an empty string.
 */
package com.alvivex.leads.request.common;

public class ForgetPasswordRequest extends GenericRequest{
    public String UserId = "";
}
