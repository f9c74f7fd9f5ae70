/*
 * One entry of the CountryList carried by the account and lead init responses.
 */
package com.alvivex.leads.json.common;

public class CountryDetails {
    public String CountryCode;
    public String CountryName;
    public String DialCode;
    public String CountryAbr;
    public String DateFormatCode;
    public String FlagCode;
}
