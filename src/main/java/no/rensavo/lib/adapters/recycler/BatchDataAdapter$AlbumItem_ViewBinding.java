/*
 * Connects an album row holder to its layout. The constructor looks up four child views by id and
 * stores them in the holder's fields. unbind nulls those fields and may be called only once.
 */
package no.rensavo.lib.adapters.recycler;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.gpmusic.R;

public final class BatchDataAdapter$AlbumItem_ViewBinding implements Unbinder {
  private BatchDataAdapter.AlbumItem target;

  public BatchDataAdapter$AlbumItem_ViewBinding(BatchDataAdapter.AlbumItem target, View source) {
    this.target = target;

    // Each lookup throws if the id is not found or the view has another class. The quoted text
    // names the field in that error.
    target.imgCover = Utils.findRequiredViewAsType(source, R.id.imgCover, "field 'imgCover'", ImageView.class);
    target.txtAlbum = Utils.findRequiredViewAsType(source, R.id.txtAlbum, "field 'txtAlbum'", TextView.class);
    target.txtArtist = Utils.findRequiredViewAsType(source, R.id.txtArtist, "field 'txtArtist'", TextView.class);
    target.ibContextMenu = Utils.findRequiredViewAsType(source, R.id.ibContextMenu, "field 'ibContextMenu'", ImageButton.class);
  }

  @Override
  public void unbind() {
    BatchDataAdapter.AlbumItem target = this.target;
    // Clearing this.target first means a second unbind sees null and throws instead of clearing
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgCover = null;
    target.txtAlbum = null;
    target.txtArtist = null;
    target.ibContextMenu = null;
  }
}
