/*
 * Base response with the success flag and message that most responses extend.
 */
package com.alvivex.leads.response.common;

public class GenericResponse {
    public boolean IsSuccess;
    public String Message;
}
