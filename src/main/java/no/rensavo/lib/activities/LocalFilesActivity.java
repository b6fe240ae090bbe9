/*
 * Lists the device's MP3 audio files, found through the MediaStore, in a pull-to-refresh list and
 * plays the one that is tapped. onCreate builds a custom action bar, wires the adapter to the
 * shared mp3Files list and sets the refresh and click listeners. onResume, a swipe-to-refresh and
 * a granted permission result all lead into requestData. requestData rescans only while storage
 * permission is held, then hands the list to the adapter and shows or hides the empty view. The
 * scan rebuilds mp3Files in place from external media first, then internal media, keeping only
 * existing, non-empty .mp3 files.
 */
package no.rensavo.lib.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.gpmusic.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import no.rensavo.lib.adapters.recycler.LocalMediaAdapter;
import no.rensavo.lib.model.LocalMedia;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.utils.Logger;

public class LocalFilesActivity extends BaseActivity
{

    @BindView(R.id.txtMessage)
    TextView txtMessage;

    @BindView(R.id.rvLocalFiles)
    RecyclerView rvLocalFiles;

    @BindView(R.id.rlEmpty)
    RelativeLayout rlEmpty;

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.rlRoot)
    RelativeLayout rlRoot;

    @BindView(R.id.compactPlayer)
    FrameLayout compactPlayer;

    /**
     * The adapter is built over this list and setTracks receives it again. The scan clears and
     * refills this same object instead of replacing it.
     */
    List<LocalMedia> mp3Files = new ArrayList<>();


    private TextView tvTitleAction;
    private ImageButton ibBack;

    private int contentType;
    LocalMediaAdapter aLocalMedia;
    /**
     * Set to true once the permission dialog has been started. It is never cleared here, so the
     * request code 1 prompt appears at most once for this instance.
     */
    private boolean permissionRequested;


    @Override
    protected void onResume() {
        super.onResume();


        // Runs on every resume, so returning to this screen, for example after granting storage
        // access in system settings, triggers a rescan.
        requestData();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override int getLayout()
    {
        return R.layout.activity_local_files;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any @BindView field is used below, because the binding fills those
        // fields.
        ButterKnife.bind(this);

        final TypedValue lValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.actionBarSize, lValue, true);

        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        LayoutInflater lInflater = LayoutInflater.from(this);
        // Inflated without a parent. The view only gains one once it is set as the action bar's
        // custom view.
        View lCustomView = lInflater.inflate(R.layout.action_bar_album, null);
        tvTitleAction = lCustomView.findViewById(R.id.tvTitle);

        tvTitleAction.setText(R.string.mm_localfiles);

        ibBack = lCustomView.findViewById(R.id.ibBack);

        ibBack.setOnClickListener(v -> onBackPressed());
        ActionBar.LayoutParams lLayoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        // setCustomView places the view inside the toolbar, which is why its parent can be cast to
        // Toolbar afterwards to clear the insets and padding.
        getSupportActionBar().setCustomView(lCustomView, lLayoutParams);
        getSupportActionBar().setDisplayOptions(0, ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        ((Toolbar) lCustomView.getParent()).setContentInsetsAbsolute(0, 0);
        ((Toolbar) lCustomView.getParent()).setPadding(0, 0, 0, 0);

        // A span count of 1 lays the grid out as a single vertical column.
        GridLayoutManager llm = new GridLayoutManager(this, 1, LinearLayoutManager.VERTICAL, false);
        rvLocalFiles.setLayoutManager(llm);
        aLocalMedia = new LocalMediaAdapter(this, mp3Files);
        ((DefaultItemAnimator) rvLocalFiles.getItemAnimator()).setSupportsChangeAnimations(false);
        rvLocalFiles.setAdapter(aLocalMedia);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));
        // Every path through requestData ends with setRefreshing(false), either directly or at the
        // end of the scan, so the spinner always stops.
        swipeRefreshLayout.setOnRefreshListener(this::requestData);

        // The tapped LocalMedia is passed straight to PlaybackController, and this screen keeps no
        // playback state of its own.
        aLocalMedia.setOnItemClickListener((localMedia, i) -> {
            PlaybackController.get().playFromFile(localMedia);
        });
    }

    public void requestData()
    {
        if(isStoragePermissionGranted())
        {
            scanDeviceForMp3Files();
        } else
        {
            swipeRefreshLayout.setRefreshing(false);
        }

        // If the scan was skipped for lack of permission, the list still holds the previous
        // results, which is an empty list on first launch.
        aLocalMedia.setTracks(mp3Files);
        // For example, on a first launch without permission, mp3Files is empty, so rlEmpty becomes
        // visible until a scan finds at least one file.
        if(mp3Files.size() == 0)
        {
            rlEmpty.setVisibility(View.VISIBLE);
        }else
        {
            rlEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * Has a side effect: when not yet granted it starts the permission request (code 1), once per
     * screen instance, and returns false. Below API 23 permissions are granted at install, so it
     * returns true.
     */
    public boolean isStoragePermissionGranted()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            {
                return true;
            } else
            {
                if (!permissionRequested)
                {
                    permissionRequested = true;
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
                return false;
            }
        } else
        {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked because only one permission is ever requested. A denial
        // leaves the list unchanged and, since permissionRequested stays true, does not prompt
        // again.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            requestData();
        }
    }

    private void scanDeviceForMp3Files()
    {
        Cursor extCursor = null;
        Cursor intCursor = null;
        try
        {
            // Clearing first makes a rescan replace the earlier results. Files reported by both
            // queries are not merged, so they can appear twice.
            mp3Files.clear();
            String[] projection = {
                    android.provider.MediaStore.Audio.AudioColumns.TITLE,
                    android.provider.MediaStore.Audio.AudioColumns.ARTIST,
                    android.provider.MediaStore.Audio.AudioColumns.DATA,
                    android.provider.MediaStore.Audio.AudioColumns.DISPLAY_NAME,
                    android.provider.MediaStore.Audio.AudioColumns.DURATION
            };
            // Each query is sorted by title on its own, so all external tracks come before all
            // internal ones rather than being interleaved.
            final String sortOrder = MediaStore.Audio.AudioColumns.TITLE + " COLLATE LOCALIZED ASC";
            // The selection keeps only rows whose is_music flag is nonzero.
            extCursor = getContentResolver().query(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, "is_music != 0", null, sortOrder);
            if (extCursor != null)
            {
                // On an empty cursor, moveToFirst leaves it after the last row, so the loop body
                // never runs.
                extCursor.moveToFirst();
                while (!extCursor.isAfterLast())
                {
                    LocalMedia track = new LocalMedia();
                    // Column indexes 0 to 4 follow the order of the projection array.
                    track.title = extCursor.getString(0);
                    track.artist = extCursor.getString(1);
                    track.path = extCursor.getString(2);
                    track.displayName = extCursor.getString(3);
                    track.songDuration = extCursor.getString(4);
                    // The cursor is advanced before filtering, so rows that are rejected cannot
                    // stall the loop.
                    extCursor.moveToNext();
                    // The check ignores case, so "Song.MP3" is kept while "song.m4a" and a null
                    // DATA path are skipped.
                    if (track.path != null && track.path.toLowerCase().endsWith(".mp3"))
                    {
                        File file = new File(track.path);
                        // This drops index entries whose file is missing or has zero length.
                        if (file.exists() && file.length() > 0)
                        {
                            mp3Files.add(track);
                        }
                    }
                }
            }
            // Internal storage is queried with the same projection, filter and sort order as
            // external storage.
            intCursor = getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, projection, "is_music != 0", null, sortOrder);
            if(intCursor != null)
            {
                intCursor.moveToFirst();
                while (!intCursor.isAfterLast())
                {
                    LocalMedia track = new LocalMedia();
                    track.title = intCursor.getString(0);
                    track.artist = intCursor.getString(1);
                    track.path = intCursor.getString(2);
                    track.displayName = intCursor.getString(3);
                    track.songDuration = intCursor.getString(4);
                    intCursor.moveToNext();
                    if (track.path != null && track.path.toLowerCase().endsWith(".mp3"))
                    {
                        File file = new File(track.path);
                        if (file.exists() && file.length() > 0)
                        {
                            mp3Files.add(track);
                        }
                    }

                }
            }

            for(LocalMedia localMedia : mp3Files)
            {
                Logger.i(localMedia.toString());
            }

        } catch (Exception e)
        {
            // Any failure is logged and swallowed. Tracks added before the failure stay in the
            // list.
            Logger.e(e);
        } finally
        {
            // Both cursors are closed here even on failure. A query that never ran is still null
            // and is skipped.
            if (extCursor != null)
            {
                extCursor.close();
            }

            if (intCursor != null)
            {
                intCursor.close();
            }
        }
        // This is reached after both success and a caught exception, so the refresh indicator is
        // always stopped.
        swipeRefreshLayout.setRefreshing(false);
    }



}
