/*
 * Country list holder; unlike most responses it has no success flag or message.
 */
package com.alvivex.leads.response.common;

import com.alvivex.leads.json.common.CountryDetails;

import java.util.ArrayList;
import java.util.List;

public class MyAccountResponse {
    public List<CountryDetails> CountryList = new ArrayList<>();
}
