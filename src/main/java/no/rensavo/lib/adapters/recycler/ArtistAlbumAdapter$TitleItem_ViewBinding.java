/*
 * Finds the single tvTitle view of a TitleItem by id, stores it as a TextView and clears it on
 * unbind, and a second unbind throws.
 */
package no.rensavo.lib.adapters.recycler;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.gpmusic.R;

public final class ArtistAlbumAdapter$TitleItem_ViewBinding implements Unbinder {
  private ArtistAlbumAdapter.TitleItem target;

  public ArtistAlbumAdapter$TitleItem_ViewBinding(ArtistAlbumAdapter.TitleItem target, View source) {
    this.target = target;

    // Throws while the holder is being built if the inflated title row has no tvTitle.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    ArtistAlbumAdapter.TitleItem target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
  }
}
