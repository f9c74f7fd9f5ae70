/*
 * Photo deletion result carrying only the common success flag and message.
 */
package com.alvivex.leads.response.common;

public class DeletePhotoResponse extends GenericResponse {
}
