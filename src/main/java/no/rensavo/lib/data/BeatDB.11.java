package no.rensavo.lib.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import no.rensavo.lib.api.pending.AddFavouriteAlbumAction;
import no.rensavo.lib.api.pending.AddFavouritePlaylistAction;
import no.rensavo.lib.api.pending.BasePendingAction;
import no.rensavo.lib.api.pending.CreateGroupOfAlbumsAction;
import no.rensavo.lib.api.pending.CreatePlaylistsAction;
import no.rensavo.lib.api.pending.PatchGroupOfAlbumsAction;
import no.rensavo.lib.api.pending.PatchPlaylistAction;
import no.rensavo.lib.api.pending.RemoveFavouriteAlbumAction;
import no.rensavo.lib.api.pending.RemoveFavouritePlaylistAction;
import no.rensavo.lib.model.User;
import no.rensavo.lib.utils.Logger;
import no.rensavo.lib.utils.ValidationUtils;

public class BeatDB extends SQLiteOpenHelper {

	/**
	 * Get user by UserID
	 */

	public User getUser(String userId) {
		// Returns null only when no id is given. If no matching row exists, an empty User is
		// returned instead.
		if(!ValidationUtils.present(userId)) return null;
		User user = new User();
		Cursor cursor = getReadableDatabase().
				rawQuery("SELECT usersProfile.*, users.*" +
						" FROM " +
						"usersProfile LEFT JOIN users ON " +
						"users.id = usersProfile.userId WHERE " +
						"id = ?", toArgs(userId));
		try {
			if(cursor.moveToFirst()) {
				userFromCursor(user, cursor);//only one
			}
		} finally {
			// Closing errors are swallowed so they cannot replace an exception thrown by the
			// query.
			if(cursor != null)
				try {
					cursor.close();
				} catch(Throwable ignored) {
				}
		}
		return user;
	}

	/**
	 * Replaces all stored user profiles with the given list, keeping its order
	 */
	public void updateUsersProfiles(List<User> users) {
		if(users == null || users.size() == 0) {
			Logger.e(".db            ", "UpdateUser: NULL");
			return;
		}
		// All profiles are wiped first, so users missing from the list lose their profile row.
		// Their users row stays. A null or empty list leaves the stored profiles untouched.
		deleteAllUsersProfiles();
		for(int i = 0; i < users.size(); i++) {
			// The list index becomes the stored position that getUsersProfiles sorts by.
			updateUserProfile(users.get(i), i);
		}
	}

	/**
	 * Updates or inserts the profile of a user; a position of -1 leaves the stored position untouched
	 */
	public void updateUserProfile(User user, int position) {
		if(user == null) {
			Logger.e(".db            ", "UpdateUser: NULL");
			return;
		}
		ContentValues values;
		if(position == -1) {
			values = new ContentValues(2);
			values.put("userId", user.id);
			values.put("background", user.background);
		} else {
			values = new ContentValues(3);
			values.put("userId", user.id);
			values.put("background", user.background);
			values.put("position", position);
		}
		// Update first and insert only when no row matched. This keeps one profile row per userId
		// without needing a unique constraint.
		if(getWritableDatabase()
				.update("usersProfile", values, "userId=?",
						toArgs(user.id)) == 0) {
			getWritableDatabase().insert("usersProfile", null, values);
		}
		// Also writes the user's own fields so the join in getUser and getUsersProfiles finds
		// them.
		updateUser(user);
	}

	/**
	 * Get all user profiles ordered by position
	 */

	public ArrayList<User> getUsersProfiles() {
		ArrayList<User> users = new ArrayList<>();
		Cursor cursor = getReadableDatabase().
				rawQuery("SELECT usersProfile.*, users.*" +
						" FROM " +
						"usersProfile LEFT JOIN users ON " +
						"users.id = usersProfile.userId ORDER BY usersProfile.position", null);
		try {
			if(cursor.moveToFirst()) {
				do {
					User user = new User();
					userFromCursor(user, cursor);
					users.add(user);
				} while(cursor.moveToNext());
			}
		} finally {
			if(cursor != null)
				try {
					cursor.close();
				} catch(Throwable ignored) {
				}
		}
		// Returns null rather than an empty list when no profiles are stored.
		return users.size() == 0 ? null : users;
	}

	/**
	 * Get user background
	 */
	public int getUserProfileBackground(String userId) {
		// Stays 0 when the user has no profile row. With several rows, the last one read wins.
		int background = 0;
		Cursor cursor = getReadableDatabase().
				rawQuery("SELECT usersProfile.background FROM " +
						"usersProfile WHERE usersProfile.userId = ? ", toArgs(userId));
		try {
			if(cursor.moveToFirst()) {
				do {
					if(cursor.getColumnIndex("background") != -1) {
						background = cursor.getInt(cursor.getColumnIndex("background"));
					}
				} while(cursor.moveToNext());
			}
		} finally {
			if(cursor != null)
				try {
					cursor.close();
				} catch(Throwable ignored) {
				}
		}
		return background;
	}

	public void updateUser(User user) {
		if(user == null) {
			Logger.e(".db            ", "UpdateUser: NULL");
			return;
		}
		ContentValues values = new ContentValues(9);
		values.put("id", user.id);
		values.put("firstname", user.firstname);
		values.put("lastname", user.lastname);
		values.put("username", user.username);
		values.put("facebook_id", user.facebook_id);
		values.put("favourite_users_count", user.favourite_users_count);
		values.put("favouritees_count", user.favouritees_count);
		values.put("email", user.email);
		values.put("msisdn", user.msisdn);
		// Same update-then-insert pattern, keyed on users.id.
		if(getWritableDatabase()
				.update("users", values, "id=?", toArgs(user.id)) == 0L) {
			getWritableDatabase().insert("users", null, values);
		}
	}

	/**
	 * Only updates an existing row. A user that is not stored yet is not created.
	 */
	public void updateUserUsername(String id, String username) {
		if(id == null) {
			Logger.e(".db            ", "UpdateUser: NULL");
			return;
		}
		ContentValues values = new ContentValues(2);
		values.put("id", id);
		values.put("username", username);
		getWritableDatabase().update("users", values, "id=?", toArgs(id));
	}

	public void updateUser(String id, String firstName, String lastName, String email) {
		if(!ValidationUtils.present(id)) {
			Logger.e(".db            ", "UpdateUser: NULL");
			return;
		}
		ContentValues values = new ContentValues(3);
		values.put("firstname", firstName);
		values.put("lastname", lastName);
		values.put("email", email);
		if(getWritableDatabase()
				.update("users", values, "id=?", toArgs(id)) == 0L) {
			getWritableDatabase().insert("users", null, values);
		}
	}

	/**
	 * Creates a minimal users row holding only the id and the flag when the user is not stored
	 * yet.
	 */
	public void setUserFavourite(String userID, boolean favourite) {
		ContentValues values = new ContentValues(2);
		values.put("id", userID);
		values.put("isFavourite", (favourite) ? 1 : 0);
		if(getWritableDatabase()
				.update("users", values, "id=?", toArgs(userID)) == 0) {
			getWritableDatabase().insert("users", null, values);
		}
	}

	/**
	 * Removes the user from both tables. deleteAllUsersProfiles, by contrast, leaves the users
	 * table intact.
	 */
	public void deleteUserProfile(String userId) {
		getWritableDatabase().delete("users", "id = ?", toArgs(userId));
		getWritableDatabase().delete("usersProfile", "userId = ?", toArgs(userId));
	}

	public void deleteAllUsersProfiles() {
		getWritableDatabase().delete("usersProfile", null, null);
	}

	//-----------------------------------------//
	//--------- PENDING ACTIONS ---------------//
	//-----------------------------------------//

	public List<BasePendingAction> getPendingActions() {
		ArrayList<BasePendingAction> pendingActionList = new ArrayList<>();
		// Only uncompleted actions are returned, in insertion order, which is what the cleaner
		// expects.
		Cursor cursor = getReadableDatabase().rawQuery(
				"SELECT pendingActions.*" +
						" FROM " +
						"pendingActions WHERE " +
						"pendingActions.isCompleted = ? ORDER BY pendingActions.id", toArgs(0L));
		try {
			if(cursor.moveToFirst()) {
				do {
					pendingActionList.add(BasePendingAction.construct(cursor.getInt(cursor.getColumnIndex("id")),
							cursor.getInt(cursor.getColumnIndex("type")),
							cursor.getString(cursor.getColumnIndex("param1")),
							cursor.getString(cursor.getColumnIndex("param2")),
							cursor.getLong(cursor.getColumnIndex("time"))));
				} while(cursor.moveToNext());
			}
		} finally {
			if(cursor != null)
				try {
					cursor.close();
				} catch(Throwable ignored) {
				}
		}
		return cleanPendingActions(pendingActionList);
	}

	public List<BasePendingAction> getPendingActionsByTypes(int... types) {
		ArrayList<BasePendingAction> pendingActionList = new ArrayList<>();
		String where = join(types, ",");
		// Unlike getPendingActions, completed actions are not filtered out here. Any that match
		// can therefore also be deleted by the cleaner.
		Cursor cursor = getReadableDatabase().rawQuery(
				String.format("SELECT pendingActions.*" +
						" FROM " +
						"pendingActions WHERE " +
						"pendingActions.type IN ( %1$s ) ORDER BY pendingActions.id", where), null);
		try {
			if(cursor.moveToFirst()) {
				do {
					pendingActionList.add(BasePendingAction.construct(cursor.getInt(cursor.getColumnIndex("id")),
							cursor.getInt(cursor.getColumnIndex("type")),
							cursor.getString(cursor.getColumnIndex("param1")),
							cursor.getString(cursor.getColumnIndex("param2")),
							cursor.getLong(cursor.getColumnIndex("time"))));
				} while(cursor.moveToNext());
			}
		} finally {
			if(cursor != null)
				try {
					cursor.close();
				} catch(Throwable ignored) {
				}
		}
		return cleanPendingActions(pendingActionList);
	}

	public List<BasePendingAction> getPendingActionsByTypesAndEntityId(String albumId, int... types) {
		ArrayList<BasePendingAction> pendingActionList = new ArrayList<>();
		String where = join(types, ",");
		// the entity id is bound as an argument instead of being pasted into the query
		Cursor cursor = getReadableDatabase().rawQuery(
				String.format("SELECT pendingActions.*" +
						" FROM " +
						"pendingActions WHERE " +
						"pendingActions.type IN ( %1$s ) AND " +
						"pendingActions.param1 LIKE ? ORDER BY "
						+ "pendingActions.id", where), new String[] {String.valueOf(albumId)});
		try {
			if(cursor.moveToFirst()) {
				do {
					pendingActionList.add(BasePendingAction.construct(cursor.getInt(cursor.getColumnIndex("id")),
							cursor.getInt(cursor.getColumnIndex("type")),
							cursor.getString(cursor.getColumnIndex("param1")),
							cursor.getString(cursor.getColumnIndex("param2")),
							cursor.getLong(cursor.getColumnIndex("time"))));
				} while(cursor.moveToNext());
			}
		} finally {
			if(cursor != null)
				try {
					cursor.close();
				} catch(Throwable ignored) {
				}
		}
		return cleanPendingActions(pendingActionList);
	}

	//we get from last and we check if the actions which are before can be deleted
	public List<BasePendingAction> cleanPendingActions(List<BasePendingAction> pendingActionList) {
		// Mutates and returns the same list instance. An empty list is returned untouched.
		if(pendingActionList.size() > 0) {
			Logger.i(".db            ", "execute cleaner. Current size: " + pendingActionList.size());
			// Walks from the newest action backwards and compares it only with older ones, so the
			// newest action of a redundant pair always survives and only the older one is dropped
			// from both the list and the table. This relies on the list being in id order, oldest
			// first.
			for(int i = pendingActionList.size() - 1; i >= 0; i--) {
				BasePendingAction actualAction = pendingActionList.get(i);
				for(int j = i - 1; j >= 0; j--) {
					BasePendingAction prevAction = pendingActionList.get(j);
					// after a removal before i, the current action moves one index down
					switch(actualAction.getType()) {
						case 5: // add favourite playlist
							if(prevAction.getType() == 5) {
								if(((AddFavouritePlaylistAction) prevAction).getPlaylistId().equals(
										((AddFavouritePlaylistAction) actualAction).getPlaylistId())) {
									Logger.i(".changes       ", "deleting redundant action " + prevAction.getId() + " similar to action "
											+ actualAction.getId() + " with playlistId " + ((AddFavouritePlaylistAction) actualAction).getPlaylistId());
									deletePendingAction(prevAction.getId());
									// Removing index j, which is below i, shifts the current
									// action down one place. Decrementing i keeps it pointing at
									// the same action. j needs no change because it only keeps
									// falling below i.
									pendingActionList.remove(j);
									i--;
								}
							} else if(prevAction.getType() == 6) {
								// An add and an earlier remove of the same playlist leave only the
								// add. For example, remove(id 7) followed by add(id 9) on playlist
								// "p" deletes 7 and keeps 9.
								if(((RemoveFavouritePlaylistAction) prevAction).getPlaylistId().equals(((AddFavouritePlaylistAction) actualAction).getPlaylistId())) {
									Logger.i(".changes       ", "deleting redundant action " + prevAction.getId() + " reverse of an action "
											+ actualAction.getId() + " with playlistId " + ((AddFavouritePlaylistAction) actualAction).getPlaylistId());
									deletePendingAction(prevAction.getId());
									pendingActionList.remove(j);
									i--;
								}
							}
							break;
						case 6: // remove favourite playlist
							if(prevAction.getType() == 5) {
								if(((AddFavouritePlaylistAction) prevAction).getPlaylistId().equals(((RemoveFavouritePlaylistAction) actualAction).getPlaylistId())) {
									Logger.i(".changes       ", "deleting redundant action " + prevAction.getId() + " reverse of an action "
											+ actualAction.getId() + " with playlistId " + ((RemoveFavouritePlaylistAction) actualAction).getPlaylistId());
									deletePendingAction(prevAction.getId());
									pendingActionList.remove(j);
									i--;
								}
							} else if(prevAction.getType() == 6) {
								if(((RemoveFavouritePlaylistAction) prevAction).getPlaylistId().equals(((RemoveFavouritePlaylistAction) actualAction).getPlaylistId())) {
									Logger.i(".changes       ", "deleting redundant action " + prevAction.getId() + " similar to action "
											+ actualAction.getId() + " with playlistId " + ((RemoveFavouritePlaylistAction) actualAction).getPlaylistId());
									deletePendingAction(prevAction.getId());
									pendingActionList.remove(j);
									i--;
								}
							}
							break;
						case 4: // remove favourite album
							if(prevAction.getType() == 4) {
								if(((RemoveFavouriteAlbumAction) prevAction).getAlbumId().equals(((RemoveFavouriteAlbumAction) actualAction).getAlbumId())) {
									Logger.i(".changes       ", "deleting redundant action " + prevAction.getId() + " similar to action "
											+ actualAction.getId() + " with releaseId " + ((RemoveFavouriteAlbumAction) actualAction).getAlbumId());
									deletePendingAction(prevAction.getId());
									pendingActionList.remove(j);
									i--;
								}
							} else if(prevAction.getType() == 3) {
								if(((AddFavouriteAlbumAction) prevAction).getAlbumId().equals(((RemoveFavouriteAlbumAction) actualAction).getAlbumId())) {
									Logger.i(".changes       ", "deleting redundant action " + prevAction.getId() + " reverse of an action "
											+ actualAction.getId() + " with releaseId " + ((RemoveFavouriteAlbumAction) actualAction).getAlbumId());
									deletePendingAction(prevAction.getId());
									pendingActionList.remove(j);
									i--;
								}
							}
							break;
						case 3: // add favourite album
							if(prevAction.getType() == 3) {
								if(((AddFavouriteAlbumAction) prevAction).getAlbumId().equals(((AddFavouriteAlbumAction) actualAction).getAlbumId())) {
									Logger.i(".changes       ", "deleting redundant action " + prevAction.getId() + " similar to action "
											+ actualAction.getId() + " with releaseId " + ((AddFavouriteAlbumAction) actualAction).getAlbumId());
									deletePendingAction(prevAction.getId());
									pendingActionList.remove(j);
									i--;
								}
							} else if(prevAction.getType() == 4) {
								if(((RemoveFavouriteAlbumAction) prevAction).getAlbumId().equals(((AddFavouriteAlbumAction) actualAction).getAlbumId())) {
									Logger.i(".changes       ", "deleting redundant action " + prevAction.getId() + " reverse of an action "
											+ actualAction.getId() + " with releaseId " + ((AddFavouriteAlbumAction) actualAction).getAlbumId());
									deletePendingAction(prevAction.getId());
									pendingActionList.remove(j);
									i--;
								}
							}
							break;
						//at the moment we don't handle delete group of albums
						case 13: // patch group of albums
							if(prevAction.getType() == 13) {
								if(((PatchGroupOfAlbumsAction) prevAction).getGroupOfAlbumsId().equals(((PatchGroupOfAlbumsAction) actualAction).getGroupOfAlbumsId())) {
									Logger.i(".changes       ", "deleting redundant action " + prevAction.getId() + " same as an action "
											+ actualAction.getId() + " with group of album Id " + ((PatchGroupOfAlbumsAction) actualAction).getGroupOfAlbumsId());
									deletePendingAction(prevAction.getId());
									pendingActionList.remove(j);
									i--;
								}
							}
							break;
						case 15: // create group of albums
							// A later create of the same group makes an earlier patch of it
							// redundant, so only the patch is deleted.
							if(prevAction.getType() == 13) {
								if(((PatchGroupOfAlbumsAction) prevAction).getGroupOfAlbumsId().equals(((CreateGroupOfAlbumsAction) actualAction).getGroupOfAlbumsId())) {
									Logger.i(".changes       ", "deleting redundant action " + prevAction.getId() + " reverse of an action "
											+ actualAction.getId() + " with group of album Id " + ((CreateGroupOfAlbumsAction) actualAction).getGroupOfAlbumsId());
									deletePendingAction(prevAction.getId());
									pendingActionList.remove(j);
									i--;
								}
							}
							break;
						case 18: // patch playlist
							if(prevAction.getType() == 18) {
								if(((PatchPlaylistAction) prevAction).getPlaylistId().equals(((PatchPlaylistAction) actualAction).getPlaylistId())) {
									Logger.i(".changes       ", "deleting redundant action " + prevAction.getId() + " same as an action "
											+ actualAction.getId() + " with playlist Id " + ((PatchPlaylistAction) actualAction).getPlaylistId());
									deletePendingAction(prevAction.getId());
									pendingActionList.remove(j);
									i--;
								}
							}
							break;
						case 20: // create playlist
							// As with groups of albums, a later create of the same playlist drops
							// the earlier patch.
							if(prevAction.getType() == 18) {
								if(((PatchPlaylistAction) prevAction).getPlaylistId().equals(((CreatePlaylistsAction) actualAction).getPlaylistId())) {
									Logger.i(".changes       ", "deleting redundant action " + prevAction.getId() + " reverse of an action "
											+ actualAction.getId() + " with group of album Id " + ((CreatePlaylistsAction) actualAction).getPlaylistId());
									deletePendingAction(prevAction.getId());
									pendingActionList.remove(j);
									i--;
								}
							}
							break;
					}
				}
			}
		}
		return pendingActionList;
	}


	/**
	 * Adds a pending action without a second parameter
	 */
	public void addPendingAction(int type, String param1) {
		addPendingAction(type, param1, null);
	}

	/**
	 * Stores a new, not yet completed pending action stamped with the current time
	 */
	public void addPendingAction(int type, String param1, String param2) {
		ContentValues values = new ContentValues(5);
		values.put("type", type);
		values.put("param1", param1);
		values.put("param2", param2);
		values.put("isCompleted", 0);
		values.put("time", new Date().getTime());
		getWritableDatabase().insert("pendingActions", null, values);
	}

	/**
	 * Completed actions are only flagged here. They are physically removed later by
	 * purgeCompletedPendingActions.
	 */
	public void setActionCompleted(int id) {
		ContentValues values = new ContentValues(1);
		values.put("isCompleted", 1);
		getWritableDatabase().update("pendingActions", values, "id=?", toArgs(id));
	}

	public void purgeCompletedPendingActions() {
		getWritableDatabase().delete("pendingActions", "isCompleted = ?", toArgs(1L));
	}

	public void deletePendingAction(int id) {
		getWritableDatabase().delete("pendingActions", "id = ?", toArgs(id));
	}

	//-----------------------------------------//
	//---------       HELPER        -----------//
	//-----------------------------------------//


	public void clearAllData() {
		getWritableDatabase().delete("artists", null, null);
		getWritableDatabase().delete("albums", null, null);
		getWritableDatabase().delete("playlists", null, null);
		getWritableDatabase().delete("groupsOfAlbums", null, null);
		getWritableDatabase().delete("tracks", null, null);
		getWritableDatabase().delete("tracksInAlbums", null, null);
		getWritableDatabase().delete("tracksInPlaylists", null, null);
		getWritableDatabase().delete("homepageSections", null, null);
		getWritableDatabase().delete("albumsInHomepageSections", null, null);
		getWritableDatabase().delete("albumsOrder", null, null);
		getWritableDatabase().delete("playlistsOrder", null, null);
		getWritableDatabase().delete("similarAlbums", null, null);
		getWritableDatabase().delete("reviews", null, null);
		getWritableDatabase().delete("reviewScore", null, null);
		getWritableDatabase().delete("reviewScoreScale", null, null);
		getWritableDatabase().delete("usersProfile", null, null);
	}

	public void clearUserData() {
		getWritableDatabase().delete("pendingActions", null, null);
		getWritableDatabase().delete("playedOffline", null, null);
		getWritableDatabase().delete("friends", null, null);
		getWritableDatabase().delete("bookmarks", null, null);
		getWritableDatabase().delete("trackProgress", null, null);
		getWritableDatabase().delete("finishedAlbums", null, null);
		// Only rows of the listed type values are removed here. Rows of other types survive.
		getWritableDatabase().delete("groupsOfAlbums", "type = ?", toArgs(3L));
		getWritableDatabase().delete("groupsOfAlbums", "type = ?", toArgs(6L));
		getWritableDatabase().delete("albumsOrder", "type = ?", toArgs(6L));
		getWritableDatabase().delete("albumsOrder", "type = ?", toArgs(2L));
		getWritableDatabase().delete("albumsOrder", "type = ?", toArgs(5L));
		deleteAlbumsFavourite();
	}

	// ----------------------------------------
	// 		HELPER_HELPER
	// ----------------------------------------

	private static String[] toArgs(long value) {
		return new String[] {"" + value};
	}
}
