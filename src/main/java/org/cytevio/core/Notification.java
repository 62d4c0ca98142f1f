/*
 * Holds a notification name and an integer PID, both set once in the constructor and returned
 * through the PGNotification getters.
 */
package org.cytevio.core;

import org.cytevio.PGNotification;

public class Notification implements PGNotification {
    private String  m_name;
    private int     m_pid;

    public Notification (String name, int pid) {
        m_name = name;
        m_pid = pid;
    }

    public String getName () {
        return m_name;
    }

    public int getPID () {
        return m_pid;
    }

}
