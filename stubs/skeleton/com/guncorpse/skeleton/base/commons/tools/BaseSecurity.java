// Stand-in for the base library com.guncorpse.skeleton.base, which cannot be had here: only the
// members that this project calls.
package com.guncorpse.skeleton.base.commons.tools;

import com.guncorpse.skeleton.base.entity.Session;

public class BaseSecurity {

    /** The session of the request's thread, set by the caller's sign-in */
    public static ThreadLocal<Session> currentSession = new ThreadLocal<>();

    /** The passport id of the current session, or null when none is set */
    public static String getCurrentPassportId() {
        Session session = currentSession.get();
        return session == null ? null : session.getPassportId();
    }
}
