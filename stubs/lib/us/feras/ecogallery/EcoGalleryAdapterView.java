// Stands in for us.feras.ecogallery.EcoGalleryAdapterView (EcoGallery, not served here). In the
// library it is the AdapterView copy under EcoGallery and FancyCoverFlow; here it sits on the
// framework's android.widget.Gallery, which does the gallery work, and carries the library's
// selection listener type, whose callbacks name this view as the parent.
package us.feras.ecogallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Gallery;

@SuppressWarnings("deprecation")
public class EcoGalleryAdapterView<T extends Adapter> extends Gallery {

    public interface OnItemSelectedListener {

        void onItemSelected(EcoGalleryAdapterView<?> parent, View view, int position, long id);

        void onNothingSelected(EcoGalleryAdapterView<?> parent);
    }

    public EcoGalleryAdapterView(Context context) {
        super(context);
    }

    public EcoGalleryAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemSelectedListener(final OnItemSelectedListener listener) {
        super.setOnItemSelectedListener(listener == null ? null : new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemSelected(EcoGalleryAdapterView.this, view, position, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                listener.onNothingSelected(EcoGalleryAdapterView.this);
            }
        });
    }
}
