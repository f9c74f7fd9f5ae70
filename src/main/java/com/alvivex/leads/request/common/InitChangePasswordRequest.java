/*
 * Change-password init request; it adds only UserId to the common fields.
 */
package com.alvivex.leads.request.common;

public class InitChangePasswordRequest extends GenericRequest {
    public String UserId = "";
}
