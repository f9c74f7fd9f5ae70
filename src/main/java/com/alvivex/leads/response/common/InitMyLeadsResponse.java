/*
 * Lead init data: a Buffer value and a country list that starts empty.
 */
package com.alvivex.leads.response.common;

import com.alvivex.leads.json.common.CountryDetails;

import java.util.ArrayList;
import java.util.List;

public class InitMyLeadsResponse extends GenericResponse{
    public int Buffer;
    public List<CountryDetails> CountryList = new ArrayList<>();
}
