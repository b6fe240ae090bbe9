/*
 * Callback that receives an ArrayList of Track objects through its single onDone method.
 */
package no.rensavo.lib.api;

import java.util.ArrayList;

import no.rensavo.lib.model.Track;

public interface MultiBatchHandler {
    void onDone(ArrayList<Track> tracks);
}
