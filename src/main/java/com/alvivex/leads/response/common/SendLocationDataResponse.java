/*
 * Tracking response that also returns a list of long sequence numbers.
 */
package com.alvivex.leads.response.common;

import java.util.ArrayList;
import java.util.List;

public class SendLocationDataResponse extends TrackingResponse {
    public List<Long> SeqNoList = new ArrayList<>();
}
