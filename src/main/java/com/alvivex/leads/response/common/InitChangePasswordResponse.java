/*
 * Change-password init result, adding a Password field to the common fields.
 */
package com.alvivex.leads.response.common;

public class InitChangePasswordResponse extends GenericResponse {
    public String Password;
}
