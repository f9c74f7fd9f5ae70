/*
 * Instance id save result. It declares IsSuccess and Message itself instead of extending
 * GenericResponse, and adds integer privileges.
 */
package com.alvivex.leads.response.common;

import java.util.ArrayList;
import java.util.List;

public class SaveInstanceIdResponse {
    public boolean IsSuccess;
    public String Message;
    public String UserCode;
    public String Greeting;
    public List<Integer> Privileges = new ArrayList<>();
}
