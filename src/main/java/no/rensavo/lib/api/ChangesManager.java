/*
 * Keeps the local database and the server in step for a signed-in user's library of bookmarks,
 * ratings, favourites, playlists and album groups. Edit methods write to BeatDB at once, send a
 * DATA_MODIFIED broadcast so screens refresh, queue a pending action and call pushLocalChanges.
 * After a 500 ms debounce, pushLocalChanges sends the queued actions to the server in batches.
 * Each batch answer marks actions completed, applies any returned bodies through parseResponse and
 * then calls fetchUpdates. fetchUpdates pulls server changes newer than base_change_id and, after
 * the last page, pushes again. The shared state is the change id, which is persisted in UserPrefs,
 * and the in-flight batch counter, and the collaborators must be injected through the setters
 * before any other call.
 */
package no.rensavo.lib.api;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.microsoft.appcenter.crashes.Crashes;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import no.rensavo.apps.android.R;
import no.rensavo.lib.BeatApp;
import no.rensavo.lib.api.pending.BasePendingAction;
import no.rensavo.lib.api.pending.CreateBookmarkAction;
import no.rensavo.lib.api.pending.CreateGroupOfAlbumsAction;
import no.rensavo.lib.api.pending.CreatePlaylistsAction;
import no.rensavo.lib.api.pending.CreateUserRatingAction;
import no.rensavo.lib.api.pending.DeleteBookmarkAction;
import no.rensavo.lib.api.pending.PatchGroupOfAlbumsAction;
import no.rensavo.lib.api.pending.PatchPlaylistAction;
import no.rensavo.lib.api.pending.PatchUserRatingAction;
import no.rensavo.lib.api.retrofit.RequestBodyBuilder;
import no.rensavo.lib.api.retrofit.RestAPI;
import no.rensavo.lib.api.v2.RequestV2Album;
import no.rensavo.lib.api.v2.RequestV2FinishedReleases;
import no.rensavo.lib.api.v2.RequestV2Playlist;
import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.data.FinishedReleasesInformer;
import no.rensavo.lib.data.UserPrefs;
import no.rensavo.lib.exceptions.BeatException;
import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.AlbumType;
import no.rensavo.lib.model.Bookmark;
import no.rensavo.lib.model.GroupsOfAlbums;
import no.rensavo.lib.model.PlaylistInfo;
import no.rensavo.lib.model.PlaylistType;
import no.rensavo.lib.model.Rating;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.utils.AmplitudeEventHelper;
import no.rensavo.lib.utils.ImageLoadHelper;
import no.rensavo.lib.utils.Logger;
import no.rensavo.lib.utils.ToastHelper;
import no.rensavo.lib.utils.ValidationUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangesManager {

	/**
	 * Created lazily by get() and then reused for every later call; it starts with no
	 * collaborators.
	 */
	private static ChangesManager instance;

	/**
	 * Bound to the main looper, so the debounced sendChangesOnServer runs on the main thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * One reusable task. pushLocalChanges clears every message on the handler before reposting it,
	 * so at most one send is scheduled at any time.
	 */
	private Runnable myRunnable = this::sendChangesOnServer;
	/**
	 * Counts batch requests that have been sent and not yet answered. sendChangesOnServer will not
	 * start while it is above zero, so a new round waits until every batch of the previous round
	 * has succeeded or failed. Both callbacks decrement it, but never below zero.
	 */
	private int countExecRequests = 0;

	/**
	 * Ten fixed worker threads with an unbounded queue, so extra tasks wait in the queue instead
	 * of being rejected. It parses push responses and runs the direct profile and rating-delete
	 * calls and the finished-releases lookups. It gives no ordering between tasks.
	 */
	private final ThreadPoolExecutor threadPoolExecutor =
			new ThreadPoolExecutor(10, 10, 0L, TimeUnit.MILLISECONDS,
					new LinkedBlockingQueue<>());

	/**
	 * Pulled changes are applied one at a time, in the order the server lists them.
	 */
	private final ExecutorService pulledChangesExecutor = Executors.newSingleThreadExecutor();

	/**
	 * Collaborators injected by the setters at the end of the class. None is checked for null, so
	 * each must be set before any edit or sync method runs.
	 */
	private LoginManager loginManager;
	private BeatDB beatDB;
	private RestAPI restAPI;
	private NetworkManager networkManager;
	private OfflineManager offlineManager;
	private AmplitudeEventHelper amplitudeEventHelper;

	/**
	 * Marks a user who has never synced. For such a user, fetchUpdates asks the server for its
	 * current change id with a HEAD request instead of pulling the whole history.
	 */
	private static final int DEFAULT_CHANGE_ID_WITHOUT_SYNC = -1;
	/**
	 * These are compared with the method field of each pulled change. Push responses carry no
	 * method and reach parseResponse with null.
	 */
	private static final String METHOD_DELETE = "DELETE";
	private static final String METHOD_PATCH = "PATCH";
	private static final String METHOD_POST = "POST";

	private ChangesManager() {
	}

	/**
	 * Creates the instance on the first call and returns the same object on every later call.
	 */
	public static ChangesManager get() {
		if (instance == null) {
			instance = new ChangesManager();
		}
		return instance;
	}

	/**
	 * Highest server change id applied so far, read from UserPrefs when the instance is built. It
	 * only rises, through setBaseChangeId, and it is also passed to each pending action when its
	 * request JSON is built.
	 */
	private int base_change_id = UserPrefs.getChangesBaseId(DEFAULT_CHANGE_ID_WITHOUT_SYNC);

	/* ******** Pull  */
	private void getChanges() {
		// Pulls only when NetworkManager allows syncing. Otherwise it logs and returns without
		// scheduling a retry, so a later fetchUpdates call has to pick the pull up.
		if (!networkManager.canSync()) {
			Logger.i(".changes       ", "Tried to get changes, failed with no internet. Changed id: " + base_change_id);
			return;
		}
		// Asks for the logged-in user's changes after base_change_id; the answer is handled
		// asynchronously by callback.
		Call<JSONObject> call = restAPI.api().getChanges(LoginManager.get().getLoggedUserId(), base_change_id);
		call.enqueue(callback);
	}

	/**
	 * Handles one page of pulled changes. Entries are walked in array order, and each newer one
	 * advances the stored change id and is handed to pulledChangesExecutor. The page then decides
	 * between fetching the next page and pushing local actions.
	 */
	Callback<JSONObject> callback = new Callback<JSONObject>() {
		@Override
		public void onResponse(@NonNull Call<JSONObject> call, @NonNull Response<JSONObject> response) {
			if (response.isSuccessful()) {
				try {
					JSONArray jsonArray = response.body().getJSONArray("changes");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						int changeId = jsonObject.getInt("id");
						// Read again for each entry because setBaseChangeId changes it inside the
						// loop. An entry whose id is not above the current one is skipped without
						// being applied. Starting from 9 with ids 10, 12, 11, entries 10 and 12
						// are applied and 11 is skipped.
						int oldIdChanges = getBaseChangeId();
						if (changeId > oldIdChanges) {
							Logger.i(".changes       ", "setBaseChangeId. old id: " + oldIdChanges + " new id: " + changeId);
							// The id is persisted before the body is parsed, so a change whose
							// parse throws is not fetched again.
							setBaseChangeId(changeId);

							JSONObject body = jsonObject.getJSONObject("body");
							// The pulled change is parsed on a single thread, in page order, together
							// with its HTTP method, which decides between update and delete in
							// parseResponse.
							pulledChangesExecutor.execute(getRunnable(body, jsonObject.getString("method"), null));
						}
					}
					// A 206 Partial Content answer with 99 or more entries counts as a full page
					// with more to come, so fetchUpdates runs again from the advanced id. A 206
					// with 98 entries, or any other successful status, ends paging, and the local
					// pending actions are pushed.
					if (response.code() == 206 && jsonArray.length() >= 99)
						fetchUpdates();
					else
						pushLocalChanges();

				} catch (JSONException e) {
					// A malformed page stops the loop. Entries already read keep their advanced id
					// and their queued parse, the rest of the page is dropped, and neither paging
					// nor pushing follows.
					e.printStackTrace();
				}
			}
		}

		// A network failure is dropped; nothing is retried until the next fetchUpdates call.
		@Override
		public void onFailure(@NonNull Call<JSONObject> call, @NonNull Throwable t) {
		}
	};

	/**
	 * Entry point for pulling. Visitors and devices that cannot sync return at once. With a stored
	 * change id it pulls directly; without one it first asks the server for its newest id.
	 */
	public void fetchUpdates() {
		if (loginManager.isVisitor())
			return;

		if (!networkManager.canSync()) {
			Logger.i(".changes       ", "Tried to fetch updates, failed with no internet. Changed id: " + base_change_id);
			return;
		}
		Logger.i(".changes       ", "Fetch updates. Changed id: " + base_change_id);
		if (base_change_id == DEFAULT_CHANGE_ID_WITHOUT_SYNC) {
			// The HEAD answer's X-Change header gives the server's current change id, and that id
			// becomes the base, so a first sync starts from now and pulls only later changes.
			restAPI.api().headChanges(loginManager.getLoggedUserId()).enqueue(new Callback<Void>() {
				@Override
				public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
					if (response.isSuccessful()) {
						String changeId = response.headers().get("X-Change");
						int oldIdChanges = getBaseChangeId();
						// Needs a non-empty header with an integer above the stored id. With
						// header "150" and a stored -1, the base becomes 150 and getChanges asks
						// for changes after 150. In every other case nothing is pulled and no push
						// follows.
						if (ValidationUtils.present(changeId) && Integer.valueOf(changeId) > oldIdChanges) {
							Logger.i(".changes       ", "setBaseChangeId. old id: " + oldIdChanges + " new id: " + changeId);
							setBaseChangeId(Integer.valueOf(changeId));
							getChanges();
						}
					}
				}

				@Override
				public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {

				}
			});
		} else {
			getChanges();
		}
	}

	/**
	 * Keeps the in-memory id and the persisted one equal, so the next app start resumes from the
	 * same change.
	 */
	private void setBaseChangeId(int baseChangeId) {
		base_change_id = baseChangeId;
		UserPrefs.setChangesBaseId(baseChangeId);
	}

	public int getBaseChangeId() {
		return base_change_id;
	}

	/* ******** Push  */
	public void pushLocalChanges() {
		// Visitors, and devices that cannot sync, push nothing. Their pending actions stay in
		// BeatDB until a later call finds the network available.
		if (loginManager.isVisitor()) {
			return;
		}

		if (!networkManager.canSync()) {
			Logger.i(".changes       ", "Tried to push local changes, failed with no internet. Changed id: " + base_change_id);
			return;
		}

		// Debounce: each call cancels the send scheduled by the previous one and schedules a new
		// one 500 ms ahead. Calls at 0, 200 and 400 ms lead to a single send at about 900 ms.
		mHandler.removeCallbacksAndMessages(null);
		mHandler.postDelayed(myRunnable, PENDING_ACTIONS_PUSH_DELAY_IN_MILLIS);
	}

	private static final int PENDING_ACTIONS_PUSH_DELAY_IN_MILLIS = 500;

	/**
	 * Sends every pending action from BeatDB as batch requests of at most 20 actions. Actions
	 * whose request JSON is null are marked completed and left out, and one request is sent for
	 * each non-empty batch.
	 */
	private void sendChangesOnServer() {

		// Skips the round when the user is not authenticated or a batch from the previous round is
		// still in flight. The skipped actions stay in BeatDB for a later push.
		if (!loginManager.isAuthenticated() || countExecRequests > 0) {
			if (!loginManager.isAuthenticated()) {
				Logger.i(".changes       ", " User is not Authenticated");
			} else {
				Logger.i(".changes       ", " Request is already running");
			}
			return;
		}

		List<BasePendingAction> pendingActions = beatDB.getPendingActions();
		// An empty list only logs. The loop below then leaves one empty batch, which is skipped,
		// so no request is sent.
		if (pendingActions.size() == 0) {
			Logger.i(".changes       ", "No pending actions to send on server");
		}
		// split the pending actions into several batch requests
		ArrayList<ArrayList<BasePendingAction>> requestList = new ArrayList<>();
		requestList.add(new ArrayList<>());
		int index = 0;

		// A new batch is opened before item i whenever i + 1 is a multiple of 20. The first batch
		// therefore takes items 0 to 18, and each later batch takes 20. With 45 actions, the
		// batches hold 19, 20 and 6.
		for (int i = 0; i < pendingActions.size(); i++) {
			if ((i + 1) % 20 == 0) {
				++index;
				requestList.add(new ArrayList<>());
			}
			// The JSON is built from base_change_id as it is now. A null result means the action
			// is not sent and is marked completed instead.
			if (pendingActions.get(i).getRequestJSON(base_change_id) != null) {
				requestList.get(index).add(pendingActions.get(i));
			} else {
				Logger.i(".changes       ", "ChangesManager - getRequestJSON is null for "
						+ pendingActions.get(i).getTypeString());
				beatDB.setActionCompleted(pendingActions.get(i).getId());
			}
		}

		for (int pendingIndex = 0; pendingIndex < requestList.size(); pendingIndex++) {
			if (requestList.get(pendingIndex).size() == 0)
				continue;

			Logger.i(".changes       ", "Try send " + requestList.get(pendingIndex).size());
			// Counted once per batch before its request is built. With three batches the counter
			// reaches 3, and it returns to zero only after all three have answered.
			countExecRequests++;

			// The request body is {"requests": [...]}, with one entry per action in batch order;
			// getRequestJSON is called a second time here with the same change id.
			JSONObject bodyParams = new JSONObject();
			JSONArray bodyArray = new JSONArray();
			for (BasePendingAction pendingAction : requestList.get(pendingIndex))
				bodyArray.put(pendingAction.getRequestJSON(base_change_id));

			try {
				bodyParams.put("requests", bodyArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Captured so the callback can find this batch's actions in requestList after the loop
			// has moved on.
			int finalPendingIndex = pendingIndex;
			restAPI.api().sendBatch(new RequestBodyBuilder().setBody(bodyParams).build(), new HashMap<>()).enqueue(
					new Callback<JSONObject>() {
						@Override
						public void onResponse(@NonNull Call<JSONObject> call, @NonNull Response<JSONObject> response) {
							// An unsuccessful HTTP answer for the whole batch marks nothing
							// completed, so every action in the batch is sent again on a later
							// push.
							if (response.isSuccessful()) {
								try {
									if (response.body().has("responses")) {
										JSONArray responses = response.body().getJSONArray("responses");
										// The i-th entry of responses is matched to the i-th
										// action of the same batch, so the code relies on the
										// server answering in request order, with one entry per
										// action sent.
										for (int i = 0; i < responses.length(); i++) {
											JSONObject responseRetrofit = responses.getJSONObject(i);
											int status = responseRetrofit.getInt("status");

											// Statuses of 400 and above are not retried. The
											// action is marked completed so it gets purged, and
											// the request and response bodies are reported to App
											// Center Crashes.
											if (status >= 400) {
												beatDB.setActionCompleted(requestList
														.get(finalPendingIndex).get(i).getId());
												Logger.i(".changes       ", "ChangesManager - response errors status: "
														+ status + " id: "
														+ requestList.get(finalPendingIndex).get(i).getId());
												String traceError = "Status: " + status +
														" Request body: " + requestList
														.get(finalPendingIndex).get(i).getRequestJSON(base_change_id).toString()
														+ " Response body: " + responseRetrofit.getString("body");
												Crashes.trackError(new BeatException(traceError));
												continue;
											}

											// Only 200 and 201 complete an action here. Any other
											// status below 400 leaves it pending, so it is sent
											// again on the next push.
											if (status == HttpURLConnection.HTTP_OK ||
													status == HttpURLConnection.HTTP_CREATED) {
												beatDB.setActionCompleted(requestList
														.get(finalPendingIndex).get(i).getId());
												try {
													// A success without a body needs no local update.
													if (!responseRetrofit.has("body"))
														continue;

													JSONObject body = responseRetrofit.getJSONObject("body");
													// Returned bodies are applied on the ten-thread pool
													// with a null method and the action that produced
													// them. parseResponse therefore treats them as
													// updates and can replace a temporary local copy
													// with the server's. Bodies from one batch may be
													// applied in any order.
													threadPoolExecutor.execute(getRunnable(body, null,
															requestList.get(finalPendingIndex).get(i)));
												} catch (JSONException e) {
													Logger.e(".changes       ", e);
												}
											}
										}
									}
								} catch (JSONException e) {
									Logger.e(".changes       ", e);
								}
							}
							// Each answered batch lowers the counter once. Completed actions are
							// purged before the pull, so the push that follows the pull sees only
							// actions still pending.
							if (countExecRequests > 0)
								countExecRequests--;
							beatDB.purgeCompletedPendingActions();
							// A successful batch is followed by a pull, which can end in another
							// pushLocalChanges. A failed batch is not, so its retry waits for the
							// next edit or fetchUpdates call.
							fetchUpdates();
						}

						@Override
						public void onFailure(@NonNull Call<JSONObject> call, @NonNull Throwable t) {
							// A transport failure leaves the batch's actions pending. Only actions
							// already marked completed, such as those with a null request JSON,
							// are purged.
							if (countExecRequests > 0)
								countExecRequests--;
							beatDB.purgeCompletedPendingActions();
						}
					});
		}
	}

	/**
	 * Wraps parseResponse so a JSON error in one body is printed and the executor goes on with its
	 * next task.
	 */
	private Runnable getRunnable(JSONObject body, String method, BasePendingAction pendingAction) {
		return () -> {
			try {
				parseResponse(body, method, pendingAction);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		};
	}

	/**
	 * Applies one server body to BeatDB and broadcasts the result. The first key found, in the
	 * order release, bookmark, release-group, group, playlist, rating, track, picks the handler,
	 * so a body with several keys is handled once. method is set for pulled changes and null for
	 * push responses. pendingAction is set only for push responses and lets a handler remove the
	 * temporary local copy that the server's entity replaces.
	 */
	private void parseResponse(JSONObject body, String method, BasePendingAction pendingAction) throws JSONException {
		if (body.has("release")) {
			AlbumType album = new AlbumType();
			album.fromJsonV2(body.getJSONObject("release"), ImageLoadHelper.albumBigCoverSize());

			// Skips the server's album while a favourite or unfavourite queued by favouriteRelease
			// (types 3 and 4) is still pending for it, so the local choice is not overwritten
			// before it has been pushed.
			List<BasePendingAction> pendingActions = beatDB
					.getPendingActionsByTypesAndEntityId(album.getId(), 3, 4);
			if (pendingActions.size() != 0)
				return;

			// A method other than POST, PATCH or DELETE matches no case and changes nothing.
			if (ValidationUtils.present(method)) {
				switch (method) {
					case METHOD_POST:
					case METHOD_PATCH:
						beatDB.updateAlbumWithTracks(album);
						sendAlbumModified(album.getId(), album.getAlbumInfo().isFavourite);
						break;
					case METHOD_DELETE:
						// A deleted release makes any open player show an error and close, through
						// a local broadcast carrying the album id, before its metadata is dropped.
						Logger.d(".404          ", "Sending 404 event from changes manager for " + album.getId());
						Intent intent = new Intent("no.rensavo.SHOW_ERROR_AND_CLOSE_PLAYER");
						intent.putExtra("AlbumId", album.getId());
						LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);

						// The album was removed on the server, so its local metadata is dropped
						DataProvider.get().deleteAlbumMetadata(album.getId());
						break;
				}
			} else {
				// A push response, which has a null method, is always stored as an update.
				beatDB.updateAlbumWithTracks(album);
				sendAlbumModified(album.getId(), album.getAlbumInfo().isFavourite);
			}
		} else if (body.has("bookmark")) {
			Bookmark bookmark = new Bookmark();
			bookmark.fromJsonV2(body.getJSONObject("bookmark"));

			// A push answer to CreateBookmarkAction replaces the temporary bookmark, and forcing
			// POST stores and broadcasts it as a new one. Any other push response for a bookmark
			// keeps a null method and is ignored.
			if (ValidationUtils.present(pendingAction) && pendingAction instanceof CreateBookmarkAction) {
				// the locally created bookmark is replaced by the one returned from the server
				beatDB.deleteBookmark(((CreateBookmarkAction) pendingAction).getBookmarkId());
				method = METHOD_POST;
			}

			if (ValidationUtils.present(method)) {
				switch (method) {
					case METHOD_POST:
					case METHOD_PATCH:
						beatDB.updateBookmark(bookmark);
						sendBookmarkCreated(bookmark);
						break;
					case METHOD_DELETE:
						beatDB.deleteBookmark(bookmark.id);
						sendBookmarkDeleted(bookmark.id);
						break;
				}
			}
		} else if (body.has("release-group")) {
			GroupsOfAlbums group = new GroupsOfAlbums();
			group.fromJsonV2(body.getJSONObject("release-group"), ImageLoadHelper.albumBigCoverSize());

			// For the answer to a group create, the copy stored under the temporary id is deleted
			// so that only the server's id remains.
			if (ValidationUtils.present(pendingAction) && pendingAction instanceof CreateGroupOfAlbumsAction) {
				beatDB.deleteGroupOfAlbums(((CreateGroupOfAlbumsAction) pendingAction).getGroupOfAlbumsId());
			}

			if (ValidationUtils.present(method)) {
				switch (method) {
					case METHOD_POST:
					case METHOD_PATCH:
						beatDB.updateSingleGroupOfAlbums(group, false);
						// The finished-releases group, identified through
						// FinishedReleasesInformer, raises no created broadcast.
						if (!group.id.equals(FinishedReleasesInformer.getFinishedId()))
							sendGroupOfAlbumsCreated(group.id, group);
						break;
					// Only this key broadcasts the deletion; a deleted "group" body below removes
					// the row without a broadcast.
					case METHOD_DELETE:
						beatDB.deleteGroupOfAlbums(group.id);
						sendGroupOfAlbumsDeleted(group.id);
				}
			} else {
				beatDB.updateSingleGroupOfAlbums(group, false);
				if (!group.id.equals(FinishedReleasesInformer.getFinishedId()))
					sendGroupOfAlbumsCreated(group.id, group);
			}
		} else if (body.has("group")) {
			// Handled like release-group, except that a DELETE sends no broadcast and a push
			// response is stored without one.
			GroupsOfAlbums group = new GroupsOfAlbums();
			group.fromJsonV2(body.getJSONObject("group"), ImageLoadHelper.albumBigCoverSize());

			if (ValidationUtils.present(pendingAction) && pendingAction instanceof CreateGroupOfAlbumsAction) {
				beatDB.deleteGroupOfAlbums(((CreateGroupOfAlbumsAction) pendingAction).getGroupOfAlbumsId());
			}

			if (ValidationUtils.present(method)) {
				switch (method) {
					case METHOD_POST:
					case METHOD_PATCH:
						beatDB.updateSingleGroupOfAlbums(group, false);
						if (!group.id.equals(FinishedReleasesInformer.getFinishedId()))
							sendGroupOfAlbumsCreated(group.id, group);
						break;
					case METHOD_DELETE:
						beatDB.deleteGroupOfAlbums(group.id);
				}
			} else {
				beatDB.updateSingleGroupOfAlbums(group, false);
			}
		} else if (body.has("playlist")) {
			PlaylistType playlist = new PlaylistType();
			playlist.fromJsonV2(body.getJSONObject("playlist"), ImageLoadHelper.playlistListTrackThumbCoverSize());

			// The same swap happens for playlists: the copy stored under the temporary id from
			// createPlaylist is deleted before the server's copy is written.
			if (ValidationUtils.present(pendingAction) && pendingAction instanceof CreatePlaylistsAction) {
				beatDB.deletePlaylist(((CreatePlaylistsAction) pendingAction).getPlaylistId());
			}

			if (ValidationUtils.present(method)) {
				switch (method) {
					case METHOD_POST:
					case METHOD_PATCH:
						beatDB.updatePlaylistWithTracks(playlist, false);
						sendPlaylistModified(playlist.getId(), playlist.getPlaylistInfo().isFavourite);
						break;
					case METHOD_DELETE:
						beatDB.deletePlaylist(playlist.getId());
				}
			} else {
				beatDB.updatePlaylistWithTracks(playlist, false);
				sendPlaylistModified(playlist.getId(), playlist.getPlaylistInfo().isFavourite);
			}
		} else if (body.has("rating")) {
			Rating rating = new Rating();
			rating.fromJsonV2(body.getJSONObject("rating"));

			String entity_id = "";
			// For push responses the release id comes from the queued action. A create (type 22)
			// first removes the user rating for that release and the release rating stored under
			// the returned rating id; a patch (type 21) removes nothing. Pulled changes take the
			// id from the rating itself.
			if (ValidationUtils.present(pendingAction)) {
				int type = pendingAction.getType();
				switch (type) {
					case 22:
						entity_id = ((CreateUserRatingAction) pendingAction).getReleaseId();
						beatDB.deleteUserRating(entity_id);
						beatDB.deleteSingleReleaseRating(rating.id);
						break;
					case 21:
						entity_id = ((PatchUserRatingAction) pendingAction).getReleaseId();
						break;
				}
			} else {
				entity_id = rating.entity_id;
			}

			// A push response from any other action type leaves entity_id empty, so the rating is
			// ignored.
			if (!ValidationUtils.present(entity_id)) {
				return;
			}

			if (ValidationUtils.present(method)) {
				switch (method) {
					case METHOD_POST:
					case METHOD_PATCH:
						beatDB.updateUserRating(entity_id, rating);
						sendUserRatingModified(entity_id, rating);
						break;
					case METHOD_DELETE:
						beatDB.deleteUserRating(entity_id);
						beatDB.deleteSingleReleaseRating(rating.id);
						break;
				}
			} else {
				beatDB.updateUserRating(entity_id, rating);
				sendUserRatingModified(entity_id, rating);
			}
		} else if (body.has("track")) {
			Track track = new Track();
			track.fromJsonV2(body.getJSONObject("track"), ImageLoadHelper.playlistListTrackThumbCoverSize(), true);

			// A track only triggers a broadcast when it comes back from a push; pulled track
			// changes are parsed but not stored here.
			if (!ValidationUtils.present(method)) {
				sendTrackModified(track.id);
			}
		}
	}

	/**
	 * Last temporary id handed out, shared by the create methods that call newTemporaryId; it
	 * starts again from zero when the process restarts.
	 */
	private static long lastTemporaryId = 0;

	/**
	 * Returns the current Unix time in seconds, or one more than the last id when that is not
	 * larger, so the ids are strictly increasing within one process. Three calls in the same
	 * second, starting at 1700000000, give 1700000000, 1700000001 and 1700000002.
	 */
	private static synchronized String newTemporaryId() {
		lastTemporaryId = Math.max(new Date().getTime() / 1000L, lastTemporaryId + 1);
		return String.valueOf(lastTemporaryId);
	}

	/**
	 * Creates the group locally under a temporary id, queues a CreateGroupOfAlbumsAction (type 15)
	 * for it and pushes. A null or empty name does nothing.
	 */
	public void createGroupOfAlbums(String name) {
		synchronized (ChangesManager.class) {
			if (ValidationUtils.present(name)) {
				Logger.i(".changes       ", "createGroupOfAlbums, title = " + name);

				// Temporary id is the current time in whole seconds, so 1700000000456 ms gives
				// "1700000000", or one more than the last temporary id if that is not greater.
				// parseResponse removes the item stored under this id once the server answers.
				String newGroupId = newTemporaryId();
				GroupsOfAlbums groupOfAlbums = new GroupsOfAlbums(newGroupId);
				groupOfAlbums.name = name;
				groupOfAlbums.writePermission = true;
				groupOfAlbums.favourite = true;
				beatDB.updateSingleGroupOfAlbums(groupOfAlbums, 3, false);
				beatDB.addPendingAction(15, newGroupId, name);
				sendGroupOfAlbumsCreated(newGroupId, groupOfAlbums);
				pushLocalChanges();
			}
		}
	}

	/**
	 * Wraps the track id in a one-element list, built as an anonymous ArrayList subclass, and
	 * delegates to the list overload.
	 */
	public void createPlaylist(String name, String trackId) {
		createPlaylist(name, new ArrayList<Track>(1) {{
			add(new Track(trackId));
		}});
	}

	public void createPlaylist(String name, Track track) {
		createPlaylist(name, new ArrayList<Track>(1) {{
			add(track);
		}});
	}

	/**
	 * The cast picks the list overload; with no tracks the playlist is created empty.
	 */
	public void createPlaylist(String name) {
		createPlaylist(name, (List<Track>) null);
	}

	/**
	 * Creates a favourite, writable playlist locally under a temporary id, queues a
	 * CreatePlaylistsAction (type 20) and broadcasts it as a new writable playlist. Tracks are
	 * attached only when the list is non-empty.
	 */
	public void createPlaylist(String name, List<Track> tracks) {
		synchronized (ChangesManager.class) {
			if (ValidationUtils.present(name)) {
				Logger.i(".changes       ", "createPlaylist, title = " + name);

				String newPlaylistId = newTemporaryId();
				PlaylistInfo playlistInfo = new PlaylistInfo(newPlaylistId);
				playlistInfo.title = name;
				playlistInfo.writePermission = true;
				playlistInfo.isFavourite = true;
				PlaylistType playlist = new PlaylistType(playlistInfo);
				if (tracks != null && tracks.size() > 0) {
					playlist.setTracks(tracks);
				}
				beatDB.updatePlaylistWithTracks(playlist, false);
				beatDB.addPendingAction(20, newPlaylistId, name);
				sendPlaylistCreated(newPlaylistId, playlist);
				pushLocalChanges();
			}
		}
	}

	/**
	 * Logs the analytics event with the release id, then creates the bookmark through the overload
	 * below.
	 */
	public void createBookmark(String trackId, int position, String text, String releaseId) {
		Logger.i(".changes       ", "Bookmark   has been created for releaseId  " + releaseId);
		amplitudeEventHelper.logAddBookmark(releaseId);
		createBookmark(trackId, position, text);
	}

	/**
	 * Stores the bookmark under a temporary id, queues a CreateBookmarkAction (type 17) keyed by
	 * that id, and pushes. deleteBookmark can still cancel the create while it is queued.
	 */
	public void createBookmark(String trackId, int position, String text) {
		synchronized (ChangesManager.class) {
			Logger.i(".changes       ", "createBookmark, trackId = " + trackId + " position = " + position +
					" text = " + text);

			String newBookmarkId = newTemporaryId();
			Bookmark bookmark = new Bookmark(newBookmarkId);
			bookmark.entity_id = trackId;
			bookmark.entity_type = "track";
			bookmark.position = position;
			bookmark.note = text;
			bookmark.added = new Date();
			beatDB.updateBookmark(bookmark);
			beatDB.addPendingAction(17, newBookmarkId, null);
			sendBookmarkCreated(bookmark);
			pushLocalChanges();
		}
	}

	/**
	 * The user rating, the release's aggregate rating and the albums order all change locally
	 * before the create is queued. The pending action (type 22) is keyed by the release id, not by
	 * the rating id.
	 */
	public void createUserRating(String entity_id, double value, String note) {
		synchronized (ChangesManager.class) {
			Logger.i(".changes       ", "createRating, releaseId = " + entity_id
					+ " value = " + value + " note = " + note);
			// Rating id is the current time in whole seconds, taken directly and not from
			// newTemporaryId, so 1700000000456 ms gives "1700000000".
			String newRatingId = String.valueOf((new Date().getTime()) / 1000L);
			Rating rating = new Rating();
			rating.id = newRatingId;
			rating.value = value;
			rating.type = "user";
			rating.note = note;
			rating.entity_type = "release";
			rating.entity_id = entity_id;
			beatDB.updateUserRating(entity_id, rating);
			beatDB.updateAggregateRatingForRelease(entity_id, rating);
			beatDB.addAlbumToAlbumsOrder(entity_id, 5);
			beatDB.addPendingAction(22, entity_id);
			sendUserRatingModified(entity_id, rating);
			pushLocalChanges();
		}
	}

	/**
	 * Updates the stored rating and broadcasts it, then queues a PatchUserRatingAction (type 21)
	 * unless a create or patch for the same id is already queued. In that case it returns before
	 * pushLocalChanges, and the queued action goes out with a later push.
	 */
	public void patchUserRating(String userRatingId, Rating rating) {
		if (userRatingId == null || rating == null)
			return;

		synchronized (ChangesManager.class) {
			Logger.i(".changes       ", "patchUserRating, releaseId = " + userRatingId
					+ ", ratingId = " + rating.id + ", value = " + rating.value + ", note = " + rating.note);
			beatDB.updateUserRating(userRatingId, rating);
			sendUserRatingModified(userRatingId, rating);
			List<BasePendingAction> actions = beatDB.getPendingActionsByTypes(22, 21);
			for (int i = 0; i < actions.size(); i++) {
				BasePendingAction pendingAction = actions.get(i);
				switch (pendingAction.getType()) {
					case 21:
						if (((PatchUserRatingAction) pendingAction).getReleaseId().equals(userRatingId)) {
							Logger.i(".changes       ", "patchUserRating, delete useless action");
							return;
						}
						break;
					case 22:
						if (((CreateUserRatingAction) pendingAction).getReleaseId().equals(userRatingId)) {
							Logger.i(".changes       ", "patchUserRating, delete useless action");
							return;
						}
						break;
				}
			}
			beatDB.addPendingAction(21, userRatingId);
			pushLocalChanges();
		}
	}

	/**
	 * Sends the delete straight to the server instead of queueing it. Nothing is written locally,
	 * an offline or unauthenticated call is dropped, and the answer is not checked.
	 */
	public void deleteUserRating(String releaseId) {
		synchronized (ChangesManager.class) {
			if (!loginManager.isAuthenticated()) {
				Logger.d("User is not Authenticated");
				return;
			}

			if (!networkManager.canSync()) {
				Logger.i(".changes       ", "Tried to deleteUserRating, failed with no internet. Changed id: " + base_change_id);
				return;
			}

			// The call is only enqueued from the pool thread; Retrofit runs it asynchronously.
			threadPoolExecutor.execute(() -> restAPI.api().deleteUserRating(releaseId).enqueue(new Callback<JSONObject>() {
				@Override
				public void onResponse(@NonNull Call<JSONObject> call, @NonNull Response<JSONObject> response) {
					response.toString();
				}

				@Override
				public void onFailure(@NonNull Call<JSONObject> call, @NonNull Throwable t) {
				}
			}));
		}
	}

	/**
	 * Writes the whole group, including its album list, and queues a PatchGroupOfAlbumsAction
	 * (type 13). A null group or a null album list does nothing.
	 */
	public void patchGroupOfAlbums(GroupsOfAlbums group) {
		if (group == null)
			return;

		if (group.albums == null)
			return;

		synchronized (ChangesManager.class) {
			Logger.i(".changes       ", "patchGroupOfAlbums, GroupsOfAlbumsId = " + group.id);
			beatDB.updateSingleGroupOfAlbums(group, true);
			beatDB.addPendingAction(13, String.valueOf(group.id), null);
			// The finished-releases group is refreshed by resetting FinishedReleasesInformer
			// instead of by a modification broadcast.
			if (group.id.equals(FinishedReleasesInformer.getFinishedId())) {
				FinishedReleasesInformer.reset();
			} else {
				sendGroupOfAlbumsModified(group.id);
			}
			pushLocalChanges();
		}
	}

	/**
	 * Stores the full track list and queues a PatchPlaylistAction (type 18). A null playlist or a
	 * null track list does nothing.
	 */
	public void patchPlaylist(PlaylistType playlist) {
		if (playlist == null)
			return;

		if (playlist.getTracks() == null)
			return;

		synchronized (ChangesManager.class) {
			Logger.i(".changes       ", "patchPlaylist, PlaylistTypeId=" + playlist.getId());
			beatDB.updatePlaylistWithTracks(playlist, false);
			beatDB.addPendingAction(18, playlist.getId(), null);
			sendPlaylistModified(playlist.getId());
			pushLocalChanges();
		}
	}

	/**
	 * Profile updates bypass the pending-action queue. They need an authenticated session that can
	 * sync, and they run a synchronous request on a pool thread. Failures only print a stack
	 * trace, and nothing is retried.
	 */
	public void patchUser(String fbAccessToken) {
		synchronized (ChangesManager.class) {
			if (!loginManager.isAuthenticated()) {
				Logger.d("User is not Authenticated");
				return;
			}

			if (!networkManager.canSync()) {
				Logger.i(".changes       ", "Tried to patch user with fb access token, failed with no internet. Changed id: " + base_change_id);
				return;
			}

			threadPoolExecutor.execute(() -> {
				try {
					restAPI.api().patchUser(loginManager.getLoggedUserId(),
							new RequestBodyBuilder()
									.setAccessToken(fbAccessToken, null)
									.build())
							.execute();
				} catch (IOException e) {
					e.printStackTrace();
				}
			});
		}
	}

	public void patchUser(String fbAccessToken, String firstName, String lastName, String email) {
		synchronized (ChangesManager.class) {
			if (!loginManager.isAuthenticated()) {
				Logger.d("User is not Authenticated");
				return;
			}

			if (!networkManager.canSync()) {
				Logger.i(".changes       ", "Tried to patch user firstname, lastname, email, failed with no internet. Changed id: " + base_change_id);
				return;
			}

			// The name and email are stored locally before the request runs, so the local copy
			// keeps them even if the server call fails.
			beatDB.updateUser(loginManager.getLoggedUserId(), firstName, lastName, email);
			threadPoolExecutor.execute(() -> {
				try {
					restAPI.api().patchUser(loginManager.getLoggedUserId(),
							new RequestBodyBuilder().setUserData(fbAccessToken, null, firstName, lastName, email).build())
							.execute();
				} catch (IOException e) {
					e.printStackTrace();
				}
			});
		}
	}

	public void patchUser(Boolean privateProfile) {
		synchronized (ChangesManager.class) {
			if (!loginManager.isAuthenticated()) {
				Logger.d("User is not Authenticated");
				return;
			}

			if (!networkManager.canSync()) {
				Logger.i(".changes       ", "Tried to patch user private profile, failed with no internet. Changed id: " + base_change_id);
				return;
			}

			// The preference is written before the server answers, like the other direct profile
			// updates.
			UserPrefs.putBoolean("prefKeyPrivateProfile", privateProfile);
			threadPoolExecutor.execute(() -> {
				try {
					restAPI.api().patchUser(loginManager.getLoggedUserId(),
							new RequestBodyBuilder().setAccessToken(null, privateProfile).build())
							.execute();
				} catch (IOException e) {
					e.printStackTrace();
				}
			});
		}
	}

	public void patchUser(String userId, String newUserName) {

		synchronized (ChangesManager.class) {

			// Needs only network access. The result is reported: success broadcasts a user change,
			// while a failure or an error status shows a toast.
			if (!networkManager.canSync()) {
				Logger.i(".changes       ", "Tried to patch user name, failed with no internet. Changed id: " + base_change_id);
				return;
			}

			// the username is stored locally before the server has confirmed the change
			beatDB.updateUserUsername(userId, newUserName);
			threadPoolExecutor.execute(() -> restAPI.api().patchUser(userId, new RequestBodyBuilder().setUserData(newUserName).build()).enqueue(new Callback<JSONObject>() {
				@Override
				public void onResponse(@NonNull Call<JSONObject> call, @NonNull Response<JSONObject> response) {
					if (response.isSuccessful())
						sendUserModified(userId);
					else {
						ToastHelper.showToast(R.string.unable_update_settings);
					}
				}

				@Override
				public void onFailure(@NonNull Call<JSONObject> call, @NonNull Throwable t) {
					ToastHelper.showToast(R.string.unable_update_settings);
				}
			}));
			// The logged-in user object is refreshed from BeatDB right after the request is
			// enqueued, so it holds the new name before the server answers.
			if (loginManager.getLoggedUserId().equals(userId)) {
				loginManager.setLoggedUser(beatDB.getUser(userId));
			}
		}
	}

	/**
	 * Every favourite toggle follows the same steps: change BeatDB, queue one of two action types
	 * chosen by the flag, broadcast, then push. Each call queues a new action even when the
	 * opposite one is still pending.
	 */
	public void favouritePlaylist(String playlistId, boolean favourite) {
		synchronized (ChangesManager.class) {
			Logger.i(".changes       ", "Try to " + (favourite ? "favourite" : "unfavourite") + " playlist " + playlistId);
			beatDB.setPlaylistFavourite(playlistId, favourite);
			beatDB.addPendingAction(favourite ? 5 : 6, playlistId, null);
			sendPlaylistModified(playlistId, favourite);
			pushLocalChanges();
		}
	}

	public void favouriteRelease(String albumId, boolean favourite) {
		synchronized (ChangesManager.class) {
			Logger.i(".changes       ", "Try to " + (favourite ? "favourite" : "unfavourite") + " album " + albumId);
			beatDB.setAlbumFavourite(albumId, favourite);
			beatDB.addPendingAction(favourite ? 3 : 4, albumId, null);
			sendAlbumModified(albumId, favourite);
			amplitudeEventHelper.logFavouriteBook(albumId);
			pushLocalChanges();
		}
	}

	public void favouriteTrack(String trackId, boolean favourite) {
		synchronized (ChangesManager.class) {
			Logger.i(".changes       ", "Try to " + (favourite ? "favourite" : "unfavourite") + " track " + trackId);
			beatDB.setTrackFavourite(trackId, favourite);
			beatDB.setTrackInFavouritePlaylist(trackId, favourite);
			// Online, no broadcast is sent here; the track broadcast comes from parseResponse when
			// the push answer carries a track body.
			beatDB.addPendingAction(favourite ? 1 : 2, trackId, null);

			// If network unavailable, notify listeners of the local change
			if (!networkManager.canSync()) {
				sendTrackModified(trackId);
			}
			pushLocalChanges();
		}
	}

	public void favouriteArtist(String artistId, boolean favourite) {
		synchronized (ChangesManager.class) {
			Logger.i(".changes       ", "Try to " + (favourite ? "favourite" : "unfavourite") + " artist " + artistId);
			beatDB.setArtistFavourite(artistId, favourite);
			beatDB.addPendingAction(favourite ? 9 : 10, artistId, null);
			sendArtistModified(artistId, favourite);
			pushLocalChanges();
		}
	}

	public void favouriteUser(String userId, boolean favourite) {
		synchronized (ChangesManager.class) {
			Logger.i(".changes       ", "Try to " + (favourite ? "favourite" : "unfavourite") + " user " + userId);
			beatDB.setUserFavourite(userId, favourite);
			beatDB.addPendingAction(favourite ? 11 : 12, userId, null);
			sendUserModified(userId);
			pushLocalChanges();
		}
	}

	/**
	 * Queues a PatchPlaylistAction carrying the new title. A null or empty title does nothing.
	 */
	public void renamePlaylist(String playlistId, String newTitle) {
		synchronized (ChangesManager.class) {
			if (ValidationUtils.present(newTitle)) {
				Logger.i(".changes       ", "renamePlaylist, playlistId = " + playlistId + "  title = " + newTitle);

				beatDB.renamePlaylist(playlistId, newTitle);
				beatDB.addPendingAction(18, playlistId, newTitle);
				sendPlaylistModified(playlistId, newTitle);
				pushLocalChanges();
			}
		}
	}

	/**
	 * Does the same for album groups, queueing a PatchGroupOfAlbumsAction (type 13).
	 */
	public void renameGroupOfAlbums(String groupId, String newTitle) {
		synchronized (ChangesManager.class) {
			if (ValidationUtils.present(newTitle)) {
				Logger.i(".changes       ", "renameGroupOfAlbums, groupOfAlbumsId = " + groupId + "  title = " + newTitle);
				beatDB.renameGroupOfAlbums(groupId, newTitle);
				beatDB.addPendingAction(13, groupId, newTitle);
				sendGroupOfAlbumsModified(groupId, newTitle);
				pushLocalChanges();
			}
		}
	}

	/**
	 * Adds the album to the group in BeatDB at position 0 and broadcasts with no group object. A
	 * patch is queued only if no patch or create for the same group is waiting. When one is
	 * waiting, this call queues nothing and does not push.
	 */
	public void addAlbumToGroupOfAlbums(String toGroupId, String fromAlbumId) {
		synchronized (ChangesManager.class) {
			Logger.i(".changes       ", "addAlbumToGroupOfAlbums, toGroupOfAlbumsId=" + toGroupId + ", fromAlbumId=" + fromAlbumId);
			beatDB.addAlbumToGroupOfAlbums(toGroupId, fromAlbumId, 0);
			sendGroupOfAlbumsCreated(toGroupId, null);

			List<BasePendingAction> actions = beatDB.getPendingActionsByTypes(15, 13);
			for (int i = 0; i < actions.size(); i++) {
				BasePendingAction pendingAction = actions.get(i);
				switch (pendingAction.getType()) {
					case 13:
						if (((PatchGroupOfAlbumsAction) pendingAction).getGroupOfAlbumsId().equals(toGroupId)) {
							Logger.i(".changes       ", "addAlbumToGroupOfAlbums, delete useless action");
							return;
						}
						break;
					case 15:
						if (((CreateGroupOfAlbumsAction) pendingAction).getGroupOfAlbumsId().equals(toGroupId)) {
							Logger.i(".changes       ", "addAlbumToGroupOfAlbums, delete useless action");
							return;
						}
						break;
				}
			}
			beatDB.addPendingAction(13, String.valueOf(toGroupId), null);
			pushLocalChanges();
		}
	}

	public void addTrackToPlaylist(String toPlaylistId, String fromTrackId) {
		// The patch sends the DB's whole track list, so a playlist that was synced but never opened
		// gets its tracks first. They are stored here, and the request's own later DB write is
		// cancelled, since it would drop the added track again.
		PlaylistType target = beatDB.getPlaylistWithTracks(toPlaylistId);
		// Compares track_count from the playlist info with the number of stored tracks. Fewer
		// stored tracks means the list is incomplete and is fetched first; a missing playlist or a
		// full list goes straight to the local add. With track_count 12 and 5 stored tracks, the
		// network request runs.
		if (target == null || target.getTracks().size() >= target.getPlaylistInfo().track_count) {
			addTrackToLoadedPlaylist(toPlaylistId, fromTrackId);
			return;
		}
		RequestV2Playlist playlist = new RequestV2Playlist(toPlaylistId);
		playlist.setRequestType("network");
		playlist.exec((apiResult, exception) -> {
			playlist.cancel();
			if (apiResult.data != null)
				beatDB.updatePlaylistWithTracks(apiResult.data, false);
			// Runs even when the fetch returned no data, so the track is still added to whatever
			// is stored.
			addTrackToLoadedPlaylist(toPlaylistId, fromTrackId);
		});
	}

	/**
	 * Adds the track in BeatDB and broadcasts the playlist as a writable one with no object. When
	 * the playlist is set to autoload and the track is not, it starts an offline download of the
	 * track. A patch is queued only when no PatchPlaylistAction or CreatePlaylistsAction for this
	 * playlist is pending.
	 */
	private void addTrackToLoadedPlaylist(String toPlaylistId, String fromTrackId) {
		synchronized (ChangesManager.class) {
			Logger.i(".changes       ", "addAlbumToGroupOfAlbums, playlistId=" + toPlaylistId + ", trackId=" + fromTrackId);
			beatDB.addTrackToPlaylist(toPlaylistId, fromTrackId);
			sendPlaylistCreated(toPlaylistId, null);

			if (beatDB.hasPlaylistAutoload(toPlaylistId) && !beatDB.hasTrackAutoload(fromTrackId)) {
				beatDB.setTrackForDownload(fromTrackId, true, false);
				offlineManager.downloadTrack(fromTrackId);
			}

			List<BasePendingAction> actions = beatDB.getPendingActionsByTypes(20, 18);
			for (int i = 0; i < actions.size(); i++) {
				BasePendingAction pendingAction = actions.get(i);
				switch (pendingAction.getType()) {
					case 18:
						if (((PatchPlaylistAction) pendingAction).getPlaylistId().equals(toPlaylistId)) {
							Logger.i(".changes       ", "addAlbumToGroupOfAlbums, delete useless action");
							return;
						}
						break;
					case 20:
						if (((CreatePlaylistsAction) pendingAction).getPlaylistId().equals(toPlaylistId)) {
							Logger.i(".changes       ", "addAlbumToGroupOfAlbums, delete useless action");
							return;
						}
						break;
				}
			}
			beatDB.addPendingAction(18, String.valueOf(toPlaylistId), null);
			pushLocalChanges();
		}
	}

	/**
	 * The lock covers only starting the album request. The callback adds each track, starts any
	 * download and queues a patch outside the lock, without looking for a patch already queued.
	 */
	public void addAlbumToPlaylist(String toPlaylistId, String fromAlbumId) {
		synchronized (ChangesManager.class) {
			Logger.i(".db            ", "addAlbumToPlaylist, toPlaylistId=" + toPlaylistId + ", fromAlbumId=" + fromAlbumId);
			RequestV2Album album = new RequestV2Album(fromAlbumId);
			album.setRequestType("network");
			album.exec((apiResult, exception) -> {
				// A null result or missing album data aborts the whole add, so nothing changes
				// locally.
				if (apiResult == null || apiResult.data == null)
					return;
				for (int i = 0; i < apiResult.data.getTracks().size(); i++)
					beatDB.addTrackToPlaylist(toPlaylistId, apiResult.data.getTracks().get(i).id);

				if (beatDB.hasPlaylistAutoload(toPlaylistId) && !beatDB.hasAlbumAutoload(fromAlbumId)) {
					beatDB.setAlbumOffline(fromAlbumId, true);
					offlineManager.downloadAlbum(apiResult.data);
				}
				// null cannot be a boolean, so this call resolves to the title overload and the
				// broadcast carries a null Title extra.
				sendPlaylistModified(toPlaylistId, null);
				beatDB.addPendingAction(18, String.valueOf(toPlaylistId), null);
				pushLocalChanges();
			});
		}
	}

	/**
	 * Follows the same flow as addAlbumToPlaylist with the source playlist's tracks. When the
	 * target autoloads and the source does not, the whole source playlist is marked offline and
	 * downloaded.
	 */
	public void addPlaylistToPlaylist(String toPlaylistId, String fromPlaylistId) {
		synchronized (ChangesManager.class) {
			Logger.i(".db            ", "addAlbumToPlaylist, toPlaylistId=" + toPlaylistId + ", fromPlaylistId=" + fromPlaylistId);
			RequestV2Playlist playlist = new RequestV2Playlist(fromPlaylistId);
			playlist.setRequestType("network");
			playlist.exec((apiResult, exception) -> {
				if (apiResult == null || apiResult.data == null)
					return;
				for (int i = 0; i < apiResult.data.getTracks().size(); i++)
					beatDB.addTrackToPlaylist(toPlaylistId, apiResult.data.getTracks().get(i).id);

				if (beatDB.hasPlaylistAutoload(toPlaylistId) && !beatDB.hasPlaylistAutoload(fromPlaylistId)) {
					beatDB.setPlaylistOffline(fromPlaylistId, true);
					offlineManager.downloadPlaylist(apiResult.data);
				}
				sendPlaylistModified(toPlaylistId, null);
				beatDB.addPendingAction(18, String.valueOf(toPlaylistId), null);
				pushLocalChanges();
			});
		}
	}

	/**
	 * Deletes the playlist locally and removes queued patches for it. If its create is still
	 * queued, that is removed as well, the method returns and no delete is queued. Otherwise the
	 * action of type 19 is queued and pushed.
	 */
	public void deletePlaylist(String playlistId) {
		synchronized (ChangesManager.class) {
			Logger.i(".changes       ", "deletePlaylist, playlistId=" + playlistId);
			beatDB.deletePlaylist(playlistId);

			List<BasePendingAction> actions = beatDB.getPendingActionsByTypes(20, 18);
			for (int i = 0; i < actions.size(); i++) {
				BasePendingAction pendingAction = actions.get(i);
				switch (pendingAction.getType()) {
					case 18:
						if (((PatchPlaylistAction) pendingAction).getPlaylistId().equals(playlistId)) {
							beatDB.deletePendingAction(pendingAction.getId());
							Logger.i(".changes       ", "deletePlaylist, delete useless action");
						}
						break;
					case 20:
						if (((CreatePlaylistsAction) pendingAction).getPlaylistId().equals(playlistId)) {
							beatDB.deletePendingAction(pendingAction.getId());
							Logger.i(".changes       ", "deletePlaylist, delete useless action");
							return;
						}
						break;
				}
			}
			beatDB.addPendingAction(19, playlistId, null);
			pushLocalChanges();
		}
	}

	/**
	 * The local bookmark is removed and the deletion broadcast before the queue is examined.
	 */
	public void deleteBookmark(String bookmarkId) {
		synchronized (ChangesManager.class) {
			Logger.i(".changes       ", "deleteBookmark, bookmarkId=" + bookmarkId);
			beatDB.deleteBookmark(bookmarkId);
			sendBookmarkDeleted(bookmarkId);

			// If a create action for this bookmark is still queued, it is removed and no delete is
			// queued. If a delete is already queued, it stays and no second one is queued.
			List<BasePendingAction> actions = beatDB.getPendingActionsByTypes(17, 16);
			for (int i = 0; i < actions.size(); i++) {
				BasePendingAction pendingAction = actions.get(i);
				switch (pendingAction.getType()) {
					case 16:
						if (((DeleteBookmarkAction) pendingAction).getBookmarkId().equals(bookmarkId)) {
							return;
						}
						break;
					case 17:
						if (((CreateBookmarkAction) pendingAction).getBookmarkId().equals(bookmarkId)) {
							beatDB.deletePendingAction(pendingAction.getId());
							Logger.i(".changes       ", "deleteBookmark, delete useless action");
							return;
						}
						break;
				}
			}
			beatDB.addPendingAction(16, bookmarkId, null);
			pushLocalChanges();
		}
	}

	/**
	 * Works like deletePlaylist for album groups. Queued patches (13) are removed; a queued create
	 * (15) is removed and no delete is queued; otherwise the action of type 14 is queued.
	 */
	public void deleteGroupOfAlbums(String groupId) {
		synchronized (ChangesManager.class) {
			Logger.i(".changes       ", "deleteGroupOfAlbums, GroupsOfAlbumsId=" + groupId);
			beatDB.deleteGroupOfAlbums(groupId);

			List<BasePendingAction> actions = beatDB.getPendingActionsByTypes(15, 13);
			for (int i = 0; i < actions.size(); i++) {
				BasePendingAction pendingAction = actions.get(i);
				switch (pendingAction.getType()) {
					case 13:
						if (((PatchGroupOfAlbumsAction) pendingAction).getGroupOfAlbumsId().equals(groupId)) {
							beatDB.deletePendingAction(pendingAction.getId());
							Logger.i(".changes       ", "deleteGroupOfAlbums, delete useless action");
						}
						break;
					case 15:
						if (((CreateGroupOfAlbumsAction) pendingAction).getGroupOfAlbumsId().equals(groupId)) {
							beatDB.deletePendingAction(pendingAction.getId());
							Logger.i(".changes       ", "deleteGroupOfAlbums, delete useless action");
							return;
						}
						break;
				}
			}
			beatDB.addPendingAction(14, groupId, null);
			pushLocalChanges();
		}
	}

	public void markReleaseAsFinished(String albumId) {
		markReleaseAsFinished(albumId, false);
	}

	/**
	 * Marks the album finished in BeatDB, adds it to the front of the first group stored for type
	 * 6, resets FinishedReleasesInformer and logs the finish event with byUser. When no such group
	 * is stored, the finished-releases group is first fetched from the network on a pool thread.
	 */
	public void markReleaseAsFinished(String albumId, boolean byUser) {
		if (!ValidationUtils.present(albumId))
			return;

		synchronized (ChangesManager.class) {
			Logger.i(".changes       ", "markReleaseAsFinished, albumId = " + albumId);

			beatDB.markAlbumAsFinished(albumId);

			ArrayList<GroupsOfAlbums> finishedAlbumsList = beatDB.getGroupsOfAlbums(6);
			if (finishedAlbumsList.size() > 0) {
				addAlbumToGroupOfAlbums(albumId, finishedAlbumsList.get(0));
				FinishedReleasesInformer.reset();
				amplitudeEventHelper.logFinishBook(albumId, byUser);
			} else {
				threadPoolExecutor.execute(() -> {
					RequestV2FinishedReleases finishedReleasesRequest = new RequestV2FinishedReleases();
					finishedReleasesRequest.setRequestType("network");
					finishedReleasesRequest.exec((apiResult, exception) -> {
						// If the fetch yields no group, the private add returns at once, but the
						// informer is still reset and the event is still logged.
						addAlbumToGroupOfAlbums(albumId, apiResult.data);
						FinishedReleasesInformer.reset();
						amplitudeEventHelper.logFinishBook(albumId, byUser);
					});
				});
			}
		}
	}

	/**
	 * Reverses markReleaseAsFinished. The album is removed from the finished state and from the
	 * first matching group, which is fetched when none is stored, and no analytics event is
	 * logged.
	 */
	public void markReleaseAsUnfinished(String albumId) {
		if (!ValidationUtils.present(albumId))
			return;

		synchronized (ChangesManager.class) {
			Logger.i(".changes       ", "markReleaseAsUnfinished, albumId = " + albumId);

			beatDB.removeAlbumFromFinished(albumId);

			ArrayList<GroupsOfAlbums> finishedAlbumsList = beatDB.getGroupsOfAlbums(6);
			if (finishedAlbumsList.size() > 0) {
				removeAlbumToGroupOfAlbums(albumId, finishedAlbumsList.get(0));
				FinishedReleasesInformer.reset();
			} else {
				threadPoolExecutor.execute(() -> {
					RequestV2FinishedReleases finishedReleasesRequest = new RequestV2FinishedReleases();
					finishedReleasesRequest.setRequestType("network");
					finishedReleasesRequest.exec((apiResult, exception) -> {
						removeAlbumToGroupOfAlbums(albumId, apiResult.data);
						FinishedReleasesInformer.reset();
					});
				});
			}
		}
	}

	private void removeAlbumToGroupOfAlbums(String fromAlbumId, GroupsOfAlbums group) {
		if (group == null)
			return;

		// Removes only the first entry with the album id, and the break stops the loop on the
		// shifted list. The group is then written whole and a patch (13) is queued even if the
		// album was not found.
		for (int i = 0; i < group.albums.size(); i++) {
			if (group.albums.get(i).id.equals(fromAlbumId)) {
				group.albums.remove(i);
				break;
			}
		}

		beatDB.updateSingleGroupOfAlbums(group, false);
		beatDB.addPendingAction(13, group.id, null);

		if (!group.id.equals(FinishedReleasesInformer.getFinishedId())) {
			sendGroupOfAlbumsModified(group.id);
		}
		pushLocalChanges();
	}

	/**
	 * Takes the album id first and the group second, the reverse order of the public overload,
	 * which takes a group id; the GroupsOfAlbums argument is what selects this overload. It
	 * inserts at index 0 and queues a patch without looking for one already queued.
	 */
	private void addAlbumToGroupOfAlbums(String fromAlbumId, GroupsOfAlbums group) {
		if (group == null)
			return;

		group.albums.add(0, new AlbumInfo(fromAlbumId));
		beatDB.updateSingleGroupOfAlbums(group, false);
		beatDB.addPendingAction(13, group.id, null);
		if (!group.id.equals(FinishedReleasesInformer.getFinishedId())) {
			sendGroupOfAlbumsModified(group.id);
		}
		pushLocalChanges();
	}

	/* ******** LocalBroadcastManager  */
	void sendTrackModified(String trackId) {
		// Every broadcast below uses the DATA_MODIFIED action and names what changed in the
		// DataType extra. They go through LocalBroadcastManager, so they stay inside the app
		// process.
		Intent intent = new Intent("no.rensavo.DATA_MODIFIED");
		intent.putExtra("DataType", "track");
		intent.putExtra("TrackId", trackId);
		LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
	}

	void sendAlbumModified(String albumId, boolean favourite) {
		Intent intent = new Intent("no.rensavo.DATA_MODIFIED");
		intent.putExtra("DataType", "albumWithTracks");
		intent.putExtra("AlbumId", albumId);
		intent.putExtra("IsFavorite", favourite);
		LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
	}

	void sendPlaylistModified(String playlistId) {
		Intent intent = new Intent("no.rensavo.DATA_MODIFIED");
		intent.putExtra("DataType", "playlistWithTracks");
		intent.putExtra("PlaylistId", playlistId);
		LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
	}

	void sendPlaylistModified(String playlistId, boolean isFavourite) {
		Intent intent = new Intent("no.rensavo.DATA_MODIFIED");
		intent.putExtra("DataType", "playlistWithTracks");
		intent.putExtra("PlaylistId", playlistId);
		intent.putExtra("IsFavorite", isFavourite);
		LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
	}

	void sendPlaylistModified(String playlistId, String title) {
		Intent intent = new Intent("no.rensavo.DATA_MODIFIED");
		intent.putExtra("DataType", "playlistWithTracks");
		intent.putExtra("PlaylistId", playlistId);
		intent.putExtra("Title", title);
		LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
	}

	void sendArtistModified(String artistId, boolean isFavorite) {
		Intent intent = new Intent("no.rensavo.DATA_MODIFIED");
		intent.putExtra("DataType", "artist");
		intent.putExtra("ArtistId", artistId);
		intent.putExtra("IsFavorite", isFavorite);
		LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
	}

	void sendUserModified(String userId) {

		Intent intent = new Intent("no.rensavo.DATA_MODIFIED");
		intent.putExtra("DataType", "user");
		intent.putExtra("UserId", userId);
		LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);

	}

	void sendPlaylistCreated(String id, PlaylistType playlist) {
		Intent intent = new Intent("no.rensavo.DATA_MODIFIED");
		intent.putExtra("DataType", "writablePlaylists");
		intent.putExtra("PlaylistId", id);
		// The playlist may be null, as when addTrackToLoadedPlaylist only signals that an existing
		// playlist changed.
		intent.putExtra("V2ApiResult", playlist);
		LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
	}

	void sendPlaylistDeleted(String id) {
		Intent intent = new Intent("no.rensavo.DATA_MODIFIED");
		intent.putExtra("DataType", "DeletePlaylist");
		intent.putExtra("V2ApiResult", id);
		LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
	}

	void sendGroupOfAlbumsCreated(String id, GroupsOfAlbums group) {
		Intent intent = new Intent("no.rensavo.DATA_MODIFIED");
		intent.putExtra("DataType", "writableGroupOfAlbums");
		intent.putExtra("GroupId", id);
		intent.putExtra("V2ApiResult", group);
		LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
	}

	void sendGroupOfAlbumsModified(String id) {
		Intent intent = new Intent("no.rensavo.DATA_MODIFIED");
		intent.putExtra("DataType", "writableGroupOfAlbums");
		intent.putExtra("GroupId", id);
		LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
	}

	void sendGroupOfAlbumsModified(String id, String title) {
		Intent intent = new Intent("no.rensavo.DATA_MODIFIED");
		intent.putExtra("DataType", "writableGroupOfAlbums");
		intent.putExtra("GroupId", id);
		intent.putExtra("Title", title);
		LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
	}

	void sendGroupOfAlbumsDeleted(String id) {
		Intent intent = new Intent("no.rensavo.DATA_MODIFIED");
		intent.putExtra("DataType", "DeleteGroupOfAlbums");
		intent.putExtra("V2ApiResult", id);
		LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
	}

	void sendBookmarkCreated(Bookmark bookmark) {
		Intent intent = new Intent("no.rensavo.DATA_MODIFIED");
		intent.putExtra("DataType", "CreateBookmark");
		intent.putExtra("V2ApiResult", bookmark);
		LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
	}

	void sendUserRatingModified(String entity_id, Rating rating) {
		Intent intent = new Intent("no.rensavo.DATA_MODIFIED");
		intent.putExtra("DataType", "userRating");
		intent.putExtra("V2ApiResult", rating);
		intent.putExtra("AlbumId", entity_id);
		LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
	}

	void sendBookmarkDeleted(String id) {
		Intent intent = new Intent("no.rensavo.DATA_MODIFIED");
		intent.putExtra("DataType", "RequestV2DeleteBookmark");
		intent.putExtra("V2ApiResult", id);
		LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
	}

	/* ******** Support method  */
	public void setBeatDB(BeatDB beatDB) {
		// Every setter here replaces its collaborator for all later calls; each one must run
		// before the instance is used.
		this.beatDB = beatDB;
	}

	public void setLoginManager(LoginManager loginManager) {
		this.loginManager = loginManager;
	}

	public void setRestAPI(RestAPI restAPI) {
		this.restAPI = restAPI;
	}

	public void setNetworkManager(NetworkManager networkManager) {
		this.networkManager = networkManager;
	}

	public void setOfflineManager(OfflineManager offlineManager) {
		this.offlineManager = offlineManager;
	}

	public void setAmplitudeEventHelper(AmplitudeEventHelper amplitudeEventHelper) {
		this.amplitudeEventHelper = amplitudeEventHelper;
	}
}
