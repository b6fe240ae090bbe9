/*
 * Base for the app's fragments: on resume it applies custom fonts to text views, it owns at most
 * one progress dialog, and it drives Facebook sharing. Sharing goes publishTrack, publishAlbum or
 * publishPlaylist, which store the id and a type code, then requestDataToPublish asks DataProvider
 * over the network with a share-specific tag; the share dialog's callback clears the pending id
 * and type on success, cancel or error. onActivityResult must forward to callbackManager for that
 * callback to fire. requestData only logs here; subclasses override it to load their content.
 */
package no.rensavo.lib.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import co.gpmusic.R;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.utils.Logger;
import no.rensavo.lib.utils.TypefaceUtils;
import no.rensavo.lib.views.AlertDialogContextMenu;

public abstract class BaseFragment extends Fragment {
    Dialog progressDialog;
    CallbackManager callbackManager;

    /**
     * Id and type of the pending share; null and 0 mean none is pending.
     */
    String idToPublish = null;
    int publishType;

    ShareDialog shareDialog;

    public static final int DIALOG_FACE = 1;
    public static final int DIALOG_ALL = 2;
    public static final int DIALOG_FAVOR = 3;

    /**
     * Type codes kept in publishType; 0 selects no request in requestDataToPublish.
     */
    private static final int TRACK = 1;
    private static final int PLAYLIST = 2;
    private static final int ALBUM = 3;

    @Override
    public void onResume() {
        super.onResume();
        // Apply custom fonts to all TextViews and EditTexts found in the view.
        TypefaceUtils.overrideTextFonts(getView(), TextView.class, TypefaceUtils.FontType.AkzidenzGroteskBERegular);
        TypefaceUtils.overrideTextFonts(getView(), EditText.class, TypefaceUtils.FontType.AkzidenzGroteskBERegular);
        TypefaceUtils.overrideTextFonts(getView(), TextView.class, TypefaceUtils.FontType.RobotoRegular);
        TypefaceUtils.overrideTextFonts(getView(), EditText.class, TypefaceUtils.FontType.RobotoRegular);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate so it exists before any onActivityResult forwards results to it.
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                reset();
            }

            @Override
            public void onCancel() {
                reset();
            }

            @Override
            public void onError(FacebookException error) {
                reset();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void showProgressDialog(final String title){
        // With no activity, or one that is finishing, no dialog is shown and the old reference is
        // kept.
        if(getActivity() == null || getActivity().isFinishing())
            return;

        // Dismissing the previous dialog keeps at most one progress dialog open.
        if (progressDialog != null)
            progressDialog.dismiss();
        // Not cancelable by the user; only dismissProgressDialog or a later showProgressDialog
        // closes it.
        progressDialog = AlertDialogContextMenu.updateColors(new AlertDialog.Builder(getActivity(), BeatApp.config().getDialogThemeId())
                .setTitle(title)
                .setView(R.layout.progressdialog)
                .setCancelable(false)
                .show());
    }

    public void dismissProgressDialog(){
        // When there is no activity, the reference is kept and the dialog is not dismissed
        // here.
        if(getActivity() == null)
            return;

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

	public void addFragment(int containerViewId, Fragment fragment) {
		// Uses the child fragment manager, so the added fragment lives inside this fragment;
		// commit is carried out later, not at once.
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		transaction.add(containerViewId, fragment);
		transaction.commit();
	}

    void publishTrack(String trackId){
        idToPublish = trackId;
        publishType = TRACK;
        requestDataToPublish();
    }

    void publishAlbum(String albumId){
        idToPublish = albumId;
        publishType = ALBUM;
        requestDataToPublish();
    }

    void publishPlaylist(String playlistId){
        idToPublish = playlistId;
        publishType = PLAYLIST;
        requestDataToPublish();
    }

    private void requestDataToPublish() {
        // For example, publishAlbum("42") sets ALBUM and requests album 42 with the tag
        // "GetAlbumV2Share"; publishType 0 requests nothing.
        switch (publishType){
            case TRACK:
                DataProvider.get().requestTrack(idToPublish, "network", "GetTrackV2Share");
                break;
            case PLAYLIST:
                DataProvider.get().requestPlaylist(idToPublish, "network", "GetPlaylistV2Share");
                break;
            case ALBUM:
                DataProvider.get().requestAlbum(idToPublish, "network", "GetAlbumV2Share");
                break;

        }
    }

    void reset(){
        idToPublish = null;
        publishType = 0;
    }

    public void requestData(){
        // Subclasses that load content override this; the default only logs.
        Logger.i(this.toString() + " requestData is empty!");
    }

    void toggleKeyboard(){
        // Needs an attached activity; SHOW_FORCED toggling shows the keyboard when hidden and
        // hides it when shown.
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }
}
