/*
 * Host launcher (the TV's part, not the app's): runs the app inside Robolectric from the command
 * line. Usage: tools/host.sh FOLDER, where each subfolder of FOLDER is an album of pictures and
 * videos; commands come one a line on standard input (see README).
 */
package com.alremex.tvphoto.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class Host {
    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty("host.media", args[0]);
        }
        Result result = new JUnitCore().run(Request.method(HostSession.class, "session"));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.setSecurityManager(null);
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
