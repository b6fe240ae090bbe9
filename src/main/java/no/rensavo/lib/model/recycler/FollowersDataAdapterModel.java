/*
 * Holds a list of users for an adapter; setUsers replaces the contents without touching any view.
 */
package no.rensavo.lib.model.recycler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.rensavo.lib.model.User;

public class FollowersDataAdapterModel {


    List<User> users = Collections.synchronizedList(new ArrayList<>());

    public FollowersDataAdapterModel setUsers(List<User> users) {
        this.users.clear();
        this.users.addAll(users);
        return this;
    }

    public int getCount() {
        return users.size()+0;
    }

    /**
     * Adds a heading row only when users exist, unlike getCount; 5 users give 6 here but 5 from
     * getCount.
     */
    public int getUsersCount() {
        int h = (users.size() > 0) ? 1 : 0;
        return h + users.size();
    }

    public User getUserByPosition(int position) {
        return users.get(position);
    }

    public List<User> getUsers() {
        return users;
    }

    public int getSpanSizeByType(int adapterType){
        return 1;
    }

}
