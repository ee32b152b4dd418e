/*
 * Turns a dot-separated subscription subject into a SourceRequest, choosing between two layouts by
 * whether the first part parses as an integer.
 */
package com.weldelin.mds.core.source;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SourceRequestFactory {

    private static Log tracer = LogFactory.getLog(SourceRequestFactory.class);

    public static SourceRequest getSubscriptionRequest(String subject) {
        String parts[] = subject.split("\\" + ".");
        SourceRequest req = new SourceRequest();
        // Any exception in the numeric branch, including a missing part, falls through to the
        // named layout. A subject with fewer than four parts then throws
        // ArrayIndexOutOfBoundsException from the catch block.
        try {
            // a numeric first part selects the numeric subject layout
            Integer.parseInt(parts[0]);
            req.setService(parts[0]);
            req.setSource(parts[0] + "." + parts[1]);
            req.setCategory(parts[2]);
            req.setSubject(parts[3]);
        } catch (Exception e) {
            // Named layout: "MDS.MKT.NSE.ACC.MBP" gives service "MDS.MKT", source "NSE", subject
            // "ACC" and category "MBP"; with only four parts the category defaults to "FEED".
            req.setService(parts[0] + "." + parts[1]);
            req.setSource(parts[2]);
            req.setSubject(parts[3]);
            if (parts.length > 4) {
                req.setCategory(parts[4]);
            } else {
                req.setCategory("FEED");
            }
        }
        return req;
    }

    public static void main(String[] args) {
        SourceRequest req = SourceRequestFactory.getSubscriptionRequest("1.1.1.22");
        System.out.println("input[1.1.1.ACC] ");
        System.out.println("Service[" + req.getService() + "] ");
        System.out.println("Source[" + req.getSource() + "] ");
        System.out.println("Category[" + req.getCategory() + "] ");
        System.out.println("Subject[" + req.getSubject() + "] ");

        req = SourceRequestFactory.getSubscriptionRequest("MDS.MKT.NSE.ACC.MBP");
        System.out.println("input[MDS.MKT.NSE.ACC.MBP] ");
        System.out.println("Service[" + req.getService() + "] ");
        System.out.println("Source[" + req.getSource() + "] ");
        System.out.println("Category[" + req.getCategory() + "] ");
        System.out.println("Subject[" + req.getSubject() + "] ");
    }
}
