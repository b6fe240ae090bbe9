/*
 * Keeps an in-memory list of UserEvent items for a recycler list, held behind a synchronized
 * wrapper so single add, clear and get calls from different threads do not corrupt it. Callers
 * replace the contents with setUserEventData or append with addUserEventData, then read the size
 * and items by position.
 */
package no.rensavo.lib.model.recycler;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.rensavo.lib.model.UserEvent;

public class UserEventsDataAdapterModel
{
    private RecyclerView rvFavourites;
    List<UserEvent> userEvents;

    public UserEventsDataAdapterModel(RecyclerView rvFavourites)
    {
        this.rvFavourites = rvFavourites;

        // Each single call is atomic, but iterating the list handed out by getUserEvents still
        // needs a synchronized block on that list.
        userEvents = Collections.synchronizedList(new ArrayList<UserEvent>());
    }

    public void clear()
    {
        userEvents.clear();
    }

    public void setUserEventData(ArrayList<UserEvent> userEventsList)
    {
        // Clear and addAll are two separate locked calls, so another thread can briefly see the
        // list empty between them.
        userEvents.clear();
        userEvents.addAll(userEventsList);
    }

    public void addUserEventData(ArrayList<UserEvent> userEventsList)
    {
        userEvents.addAll(userEventsList);
    }

    public int getCount()
    {
        int count = 0;
        count += userEvents.size();
        return count;
    }

    public int getUserEventsCount()
    {
        return userEvents.size();
    }

    public UserEvent getUserEventByPosition(int position)
    {
        // Throws IndexOutOfBoundsException unless position is between 0 and size minus one.
        return userEvents.get(position);
    }

    public List<UserEvent> getUserEvents()
    {
        // Hands out the live backing list itself, so a caller's changes show up here and the
        // reverse.
        return userEvents;
    }

}
