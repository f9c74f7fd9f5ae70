/*
 * Account update carrying an email and a mobile number with its country code.
 */
package com.alvivex.leads.request.common;

public class SaveMyAccountRequest extends GenericRequest {
    public String UserEmailId;
    public String MobileCountryCode;
    public String UserMobileNo;
}
