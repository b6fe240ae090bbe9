/*
 * Connects a RadioPlayerFragment's view fields to views found by id in its inflated layout, and
 * later disconnects them. The constructor looks up each view under the given root and writes it
 * straight into the fragment's fields. unbind nulls those same fields and drops its own reference
 * to the fragment. The constructor must run first, and unbind works only once, since a second call
 * finds the reference already gone.
 */
package no.rensavo.lib.fragments;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.gpmusic.R;

public class RadioPlayerFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind sets it to null. A null value is how a repeated unbind is detected.
   */
  private RadioPlayerFragment target;

  /**
   * source must be the root of a layout that contains every id below. If an id is missing or the
   * view has the wrong type, the Butter Knife lookup throws with the quoted field text in its
   * message. Any fields bound before that point stay set.
   */
  public RadioPlayerFragment_ViewBinding(RadioPlayerFragment target, View source) {
    this.target = target;

    // vDrag is kept as a plain View, so only its presence is checked, not its type.
    target.vDrag = Utils.findRequiredView(source, R.id.vDrag, "field 'vDrag'");
    target.ibBack = Utils.findRequiredViewAsType(source, R.id.ibBack, "field 'ibBack'", ImageButton.class);
    target.ibContextMenu = Utils.findRequiredViewAsType(source, R.id.ibContextMenu, "field 'ibContextMenu'", ImageButton.class);
    target.imgCoverMini = Utils.findRequiredViewAsType(source, R.id.imgCoverMini, "field 'imgCoverMini'", ImageView.class);
    target.imgCover = Utils.findRequiredViewAsType(source, R.id.imgCover, "field 'imgCover'", ImageView.class);
    // The layout id is coverflow while the field is mCoverFlow. Changing either one means updating
    // this lookup and its message text.
    target.mCoverFlow = Utils.findRequiredViewAsType(source, R.id.coverflow, "field 'mCoverFlow'", FancyCoverFlow.class);
    target.chkTre = Utils.findRequiredViewAsType(source, R.id.chkTre, "field 'chkTre'", CheckBox.class);
    target.imgBackward = Utils.findRequiredViewAsType(source, R.id.imgBackward, "field 'imgBackward'", ImageView.class);
    // Although it carries the chk prefix, chkPlayPause is bound as an ImageView, unlike chkTre and
    // chkPre, which are CheckBoxes. The layout element must be an ImageView or a subclass of it.
    target.chkPlayPause = Utils.findRequiredViewAsType(source, R.id.chkPlayPause, "field 'chkPlayPause'", ImageView.class);
    target.imgForward = Utils.findRequiredViewAsType(source, R.id.imgForward, "field 'imgForward'", ImageView.class);
    target.chkPre = Utils.findRequiredViewAsType(source, R.id.chkPre, "field 'chkPre'", CheckBox.class);
    target.llPlayer = Utils.findRequiredViewAsType(source, R.id.llPlayer, "field 'llPlayer'", LinearLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", SeekBar.class);
    target.rlSeek = Utils.findRequiredViewAsType(source, R.id.rlSeek, "field 'rlSeek'", RelativeLayout.class);
    target.txtTrackName = Utils.findRequiredViewAsType(source, R.id.txtTrackName, "field 'txtTrackName'", TextView.class);
    target.txtPlayTime = Utils.findRequiredViewAsType(source, R.id.txtPlayTime, "field 'txtPlayTime'", TextView.class);
    target.txtDuration = Utils.findRequiredViewAsType(source, R.id.txtDuration, "field 'txtDuration'", TextView.class);
    target.txtArtistAndAlbum = Utils.findRequiredViewAsType(source, R.id.txtArtistAndAlbum, "field 'txtArtistAndAlbum'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.txtTrackNameBottom = Utils.findRequiredViewAsType(source, R.id.txtTrackNameBottom, "field 'txtTrackNameBottom'", TextView.class);
    target.txtArtistBottom = Utils.findRequiredViewAsType(source, R.id.txtArtistBottom, "field 'txtArtistBottom'", TextView.class);
    target.llTitle = Utils.findRequiredViewAsType(source, R.id.llTitle, "field 'llTitle'", LinearLayout.class);
    target.ibStreamingQuality = Utils.findRequiredViewAsType(source, R.id.ibStreamingQuality, "field 'ibStreamingQuality'", ImageButton.class);
    target.ibShare = Utils.findRequiredViewAsType(source, R.id.ibShare, "field 'ibShare'", ImageButton.class);
    // llBack is bound as a RelativeLayout despite its ll prefix. The layout must use that type for
    // the cast to succeed.
    target.llBack = Utils.findRequiredViewAsType(source, R.id.llBack, "field 'llBack'", RelativeLayout.class);
    target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    // The fragment is copied to a local variable so its fields can still be cleared after the
    // member reference is reset.
    RadioPlayerFragment target = this.target;
    // A second call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing each field stops the fragment from holding views after its layout is gone. This
    // list must cover the same fields as the constructor.
    target.vDrag = null;
    target.ibBack = null;
    target.ibContextMenu = null;
    target.imgCoverMini = null;
    target.imgCover = null;
    target.mCoverFlow = null;
    target.chkTre = null;
    target.imgBackward = null;
    target.chkPlayPause = null;
    target.imgForward = null;
    target.chkPre = null;
    target.llPlayer = null;
    target.progressBar = null;
    target.rlSeek = null;
    target.txtTrackName = null;
    target.txtPlayTime = null;
    target.txtDuration = null;
    target.txtArtistAndAlbum = null;
    target.tvTitle = null;
    target.txtTrackNameBottom = null;
    target.txtArtistBottom = null;
    target.llTitle = null;
    target.ibStreamingQuality = null;
    target.ibShare = null;
    target.llBack = null;
    target.rootView = null;
  }
}
