/*
 * Account init data: user name, branch, email, mobile number with its country code, a photo flag,
 * and a country list that starts empty.
 */
package com.alvivex.leads.response.common;

import com.alvivex.leads.json.common.CountryDetails;

import java.util.ArrayList;
import java.util.List;

public class InitMyAccountResponse extends GenericResponse{
    public String UserName;
    public String BranchCode;
    public String UserEmailId;
    public String MobileCountryCode;
    public String UserMobileNo;
    public boolean HasPhoto;

    public List<CountryDetails> CountryList = new ArrayList<>();
}
