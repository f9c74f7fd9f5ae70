/*
 * Base request holding the user code and version number that most requests extend.
 */
package com.alvivex.leads.request.common;

public class GenericRequest {
    public String UserCode;
    public String VersionNo;
    private boolean iOS = false;
}
