/*
 * Callback interface whose single method receives a LoginEvent object.
 */
package no.rensavo.lib.interfaces;

import no.rensavo.lib.events.LoginEvent;

public interface LoginListener {
    public void onLoginEvent(LoginEvent ev);
}
