/*
 * Lists follow and favourite events as rows, reading each UserEvent and the count from a
 * UserEventsDataAdapterModel. All positions use one view type, so every row is a UserItem built
 * from listitem_user_favourite. Binding writes a subheader naming who acted and what they did,
 * fills in the name, follower count and picture of the target user or artist, and hides the
 * context menu button. Row clicks pass the event to the OnItemClickListener set through
 * setOnItemClickListener, filtered by a 300 ms guard shared across all rows.
 */
package no.rensavo.lib.adapters.recycler;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.gpmusic.R;

import com.bumptech.glide.Glide;

import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.model.Artist;
import no.rensavo.lib.model.User;
import no.rensavo.lib.model.UserEvent;
import no.rensavo.lib.model.recycler.UserEventsDataAdapterModel;
import no.rensavo.lib.utils.GlideUtils;
import no.rensavo.lib.utils.TypefaceUtils;
import no.rensavo.lib.utils.ValidationUtils;

public class UserEventsDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The only view type; getItemViewType returns it for every position.
     */
    public static final int VIEW_USER_FAVOURITE = 0;


    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Has to be set before a row is clicked, since the click handler calls it without a null
     * check.
     */
    private OnItemClickListener mOnItemClickListener;
    private static final long CLICK_TIME_INTERVAL = 300;
    private long mLastClickTime = System.currentTimeMillis();

    private UserEventsDataAdapterModel mUserEventsDataAdapterModel;

    public UserEventsDataAdapter(Context context, UserEventsDataAdapterModel userEventsDataAdapterModel){
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mUserEventsDataAdapterModel = userEventsDataAdapterModel;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        mOnItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Any viewType other than VIEW_USER_FAVOURITE leaves vh null; here every position reports
        // that type.
        RecyclerView.ViewHolder vh = null;

        if(viewType == VIEW_USER_FAVOURITE){
            View view = mInflater.inflate(R.layout.listitem_user_favourite, parent, false);
            vh = new UserItem(view);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Holders of any other class are left unbound.
        if( holder instanceof UserItem){
            ((UserItem) holder).bindView(mUserEventsDataAdapterModel.getUserEventByPosition(position));
        }
    }

    @Override
    public int getItemCount() {
        // The row count comes straight from the model, so it must agree with
        // getUserEventByPosition for every position below it.
        return mUserEventsDataAdapterModel.getCount();
    }

    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);
        return VIEW_USER_FAVOURITE;
    }


    /**
     * onUserEventClicked receives the bound event when a row click passes the 300 ms guard.
     */
    public interface OnItemClickListener{
        void onUserEventClicked(UserEvent userEvent);
        boolean onUserEventLongClicked(UserEvent userEvent, View anchor);
    }

    final class UserItem extends RecyclerView.ViewHolder{
        @BindView(R.id.separator)
        View separator;

        @BindView(R.id.txtSubheader)
        TextView txtSubheader;

        @BindView(R.id.rlTitle)
        RelativeLayout rlTitle;

        @BindView(R.id.imgCover)
        ImageView imgCover;

        @BindView(R.id.ibContextMenu)
        ImageButton ibContextMenu;

        @BindView(R.id.txtArtistName)
        TextView txtArtistName;

        @BindView(R.id.txtArtistSubtitle)
        TextView txtArtistSubtitle;

        @BindView(R.id.rootView)
        RelativeLayout rootView;

        View itemView;

        UserItem(View view){
            super(view);
            itemView = view;
            ButterKnife.bind(this, itemView);
        }

        private void bindView(UserEvent userEvent){

            // A new handler per bind captures this row's event; mLastClickTime is adapter-wide, so
            // a click on any row within 300 ms of the last accepted one is dropped, for example
            // clicks at 1000 ms and then 1200 ms.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    long now = System.currentTimeMillis();

                    if(now - mLastClickTime < CLICK_TIME_INTERVAL)
                        return;

                    mLastClickTime = now;
                    mOnItemClickListener.onUserEventClicked(userEvent);
                }
            });


            // Each bind sets the same three faces, so the fonts do not depend on which event the
            // row shows.
            TypefaceUtils.applyTypeFont(txtArtistName, TypefaceUtils.FontType.SFUIDisplayMedium);
            TypefaceUtils.applyTypeFont(txtArtistSubtitle, TypefaceUtils.FontType.SFUIDisplayRegular);
            TypefaceUtils.applyTypeFont(txtSubheader, TypefaceUtils.FontType.SFUIDisplaySemibold);

            // The overflow button is hidden on every bind, though it still receives a tinted icon
            // at the end of this method.
            ibContextMenu.setVisibility(View.GONE);

            // When the logged-in user is the source, the subheader is a bare verb: action_id "1"
            // means followed (user target) or favorited (artist target), and any other value gives
            // the un- forms. A source that is not a User matches neither branch, so no subheader
            // is set.
            if (userEvent.source instanceof User && LoginManager.get().getLoggedUserId().equals(((User) userEvent.source).id)) {
                if(userEvent.action_id.equals("1")) {
                    if(userEvent.target instanceof User){
                        txtSubheader.setText(itemView.getContext().getResources().getString(R.string.followed));
                    }else if(userEvent.target instanceof Artist){
                        txtSubheader.setText(itemView.getContext().getResources().getString(R.string.favorited));
                    }
                } else {
                    if(userEvent.target instanceof User){
                        txtSubheader.setText(itemView.getContext().getResources().getString(R.string.unfollowed));
                    }else if(userEvent.target instanceof Artist){
                        txtSubheader.setText(itemView.getContext().getResources().getString(R.string.unfavorited));
                    }
                }
            } else if(userEvent.source instanceof User && !LoginManager.get().getLoggedUserId().equals(((User) userEvent.source).id)) {

                // For another user as source, the subheader starts with that user's name; with
                // firstname "A" and lastname "B" it reads "A B", a space, then the has_followed,
                // has_favorited, has_unfollowed or has_unfavorited text. A missing firstname
                // leaves a leading space before the lastname.
                if(userEvent.action_id.equals("1")) {
                    if(userEvent.target instanceof User){
                        String firstnameSource = "";
                        String lastnameSource = "";

                        if (ValidationUtils.present(((User) userEvent.source).firstname))
                            firstnameSource = ((User) userEvent.source).firstname;

                        if (ValidationUtils.present(((User) userEvent.source).lastname))
                            lastnameSource = " " + ((User) userEvent.source).lastname;

                        txtSubheader.setText(firstnameSource + lastnameSource + " " + itemView.getContext().getResources().getString(R.string.has_followed));
                    }else if(userEvent.target instanceof Artist){
                        String firstnameSource = "";
                        String lastnameSource = "";

                        if (ValidationUtils.present(((User) userEvent.source).firstname))
                            firstnameSource = ((User) userEvent.source).firstname;

                        if (ValidationUtils.present(((User) userEvent.source).lastname))
                            lastnameSource = " " + ((User) userEvent.source).lastname;

                        txtSubheader.setText(firstnameSource + lastnameSource + " " + itemView.getContext().getResources().getString(R.string.has_favorited));
                    }
                } else {
                    if(userEvent.target instanceof User){
                        String firstnameSource = "";
                        String lastnameSource = "";

                        if (ValidationUtils.present(((User) userEvent.source).firstname))
                            firstnameSource = ((User) userEvent.source).firstname;

                        if (ValidationUtils.present(((User) userEvent.source).lastname))
                            lastnameSource = " "+((User) userEvent.source).lastname;

                        txtSubheader.setText(firstnameSource + lastnameSource + " " + itemView.getContext().getResources().getString(R.string.has_unfollowed));
                    }else if(userEvent.target instanceof Artist){
                        String firstnameSource = "";
                        String lastnameSource = "";

                        if (ValidationUtils.present(((User) userEvent.source).firstname))
                            firstnameSource = ((User) userEvent.source).firstname;

                        if (ValidationUtils.present(((User) userEvent.source).lastname))
                            lastnameSource = " "+((User) userEvent.source).lastname;

                        txtSubheader.setText(firstnameSource + lastnameSource + " " + itemView.getContext().getResources().getString(R.string.has_unfavorited));
                    }
                }
            }

            // A user target is shown by full name, built like the subheader name, and by
            // favouritees_count followed by the followers string, so a count of 12 gives "12 "
            // plus that text.
            if(userEvent.target instanceof User){
                String firstname = "";
                String lastname = "";

                if (ValidationUtils.present(((User) userEvent.target).firstname))
                    firstname = ((User) userEvent.target).firstname;

                if (ValidationUtils.present(((User) userEvent.target).lastname))
                    lastname = " "+((User) userEvent.target).lastname;

                txtArtistName.setText(firstname + lastname);

                txtArtistSubtitle.setText(((User) userEvent.target).favouritees_count + " " + itemView.getContext().getResources().getString(R.string.followers));

                // Loads the picture by facebook_id through GlideUtils, passing
                // icon_userevents_user as the drawable argument.
                GlideUtils.loadFacebook(itemView.getContext(), ((User) userEvent.target).facebook_id, R.drawable.icon_userevents_user, imgCover);

            }else if(userEvent.target instanceof Artist){
                // An artist target shows its title and the same follower-count text as a user.
                txtArtistName.setText(((Artist) userEvent.target).title);

                txtArtistSubtitle.setText(((Artist) userEvent.target).favouritees_count + " " + itemView.getContext().getResources().getString(R.string.followers));
                // Artist covers are a fixed icon chosen by action_id, not an image loaded from the
                // artist. A user photo still loading into this recycled row is cancelled first.
                Glide.with(imgCover).clear(imgCover);
                if(userEvent.action_id.equals("1")) {
                    imgCover.setImageResource(R.drawable.icon_userevents_fav);
                }else {
                    imgCover.setImageResource(R.drawable.icon_userevents_unfav);
                }
            }

            // mutate() gives this drawable its own state, so the main_color tint does not spread
            // to other drawables loaded from the same resource.
            Drawable user_options = itemView.getContext().getResources().getDrawable(R.drawable.abc_ic_menu_moreoverflow_mtrl_alpha);
            user_options.mutate().setColorFilter(itemView.getContext().getResources().getColor(R.color.main_color), PorterDuff.Mode.SRC_ATOP);
            ibContextMenu.setImageDrawable(user_options);
        }

    }

}
