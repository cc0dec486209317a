/*
 * Binds a list of home_cardview_getters_setters items to card rows in a RecyclerView.
 * onCreateViewHolder inflates defaultscreen_cardview and saves the parent's context, which
 * onBindViewHolder later uses to load each item's icon drawable. onBindViewHolder fills the title,
 * shows or hides the subtitle and moves the title to match, then stores the item in the holder. A
 * click on a row reads that stored item and passes its title and subtitle to the hosting CastingTV
 * activity.
 */
package com.tv.castingtv.Adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tv.castingtv.Activities.CastingTV;
import com.tv.castingtv.Models.home_cardview_getters_setters;
import com.tv.castingtv.R;

import java.util.ArrayList;

public class recycleradapter extends RecyclerView.Adapter<recycleradapter.UserViewHolder> {

    /**
     * Backing list, kept by reference as passed to the constructor; getItemCount and every bind
     * read it directly.
     */
    private ArrayList<home_cardview_getters_setters> mDataSet;
    private Context mContext;

    public recycleradapter(ArrayList<home_cardview_getters_setters> dataSet) {
        mDataSet = dataSet;

    }


    public static class UserViewHolder extends RecyclerView.ViewHolder{

        CardView cardView;
        TextView title_entry, subtitle_entry;
        ImageView icon_entry;
        /**
         * Item last bound to this holder, set at the end of onBindViewHolder; the click listener
         * reads it, so a click before the first bind would find it null.
         */
        public home_cardview_getters_setters data;
        public View view;

        UserViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView)itemView.findViewById(R.id.menu_layout);
            title_entry = (TextView)itemView.findViewById(R.id.title_entry);
            subtitle_entry = (TextView)itemView.findViewById(R.id.subtitle_entry);
            icon_entry = (ImageView)itemView.findViewById(R.id.icon_entry);
            view = itemView;
            // The click casts the view's context to CastingTV, so these rows only work inside that
            // activity; the form fragment receives title and subtitle joined by a newline, for
            // example "SINGING\n(Kids & Seniors)", together with 1.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((CastingTV) UserViewHolder.this.view.getContext()).callFormFragment(data.getTitle()+"\n"+data.getSubtitle(),1);
                }
            });

        }

    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.defaultscreen_cardview, parent, false);
        UserViewHolder userViewHolder = new UserViewHolder(v);
        return userViewHolder;
    }

    @Override
    public void onBindViewHolder(final UserViewHolder holder, int position) {
        final home_cardview_getters_setters dat = mDataSet.get(position);
        holder.title_entry.setText(mDataSet.get(position).getTitle());

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)holder.title_entry.getLayoutParams();
        // Items whose subtitle is the empty string get a title-only card: the subtitle view is
        // hidden and the title is centred both ways with 10 px top padding.
        if (mDataSet.get(position).getSubtitle()=="")
        {
            holder.subtitle_entry.setVisibility(View.GONE);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            holder.title_entry.setLayoutParams(lp);
            holder.title_entry.setPadding(0,10,0,0);
        }
        else {
            // A recycled holder may still carry the settings of an item without a subtitle.
            holder.subtitle_entry.setVisibility(View.VISIBLE);
            // Passing 0 as the anchor removes the centring rules that an earlier title-only bind
            // may have added to these same layout params.
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
            lp.addRule(RelativeLayout.CENTER_VERTICAL, 0);
            holder.title_entry.setLayoutParams(lp);
            // The title takes the subtitle's left padding so that both texts line up.
            holder.title_entry.setPadding(holder.subtitle_entry.getPaddingLeft(), 0, 0, 0);
            holder.subtitle_entry.setText(mDataSet.get(position).getSubtitle());
        }
        // mContext is the one saved in onCreateViewHolder, which RecyclerView always runs before
        // binding a new holder; getIcon must return a drawable resource id.
        holder.icon_entry.setImageDrawable(ContextCompat.getDrawable(mContext,mDataSet.get(position).getIcon()));

        holder.data = dat;

    }



    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }





}
