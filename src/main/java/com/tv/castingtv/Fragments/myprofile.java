/*
 * Builds a profile dashboard screen with a video area, a share button, a play overlay and a
 * four-entry icon grid. The nested adapter fills the grid from the static ICONS table. Grid taps
 * come back to onItemClick, which matches the tapped entry's label. The profile entry goes to the
 * host activity through the listener captured in onAttach; the other entries and any touch on the
 * video area show a placeholder toast. Share sends one randomly chosen text through the system
 * chooser.
 */
package com.tv.castingtv.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;

import com.tv.castingtv.R;

import java.util.Random;

public class myprofile extends Fragment implements AdapterView.OnItemClickListener {
    public View rootView;
    public LinearLayout videoView;
    public MediaController mediaController;
    public ImageView share, overlay;
    public Boolean click = true;
    private View mContainerHeader;

    /**
     * Set in onAttach and read in onItemClick to ask the host to change tab.
     */
    tabListenerMyProfile tListener;
    /**
     * Contract the hosting activity must implement; currentTabD receives the tab number to show,
     * which this fragment sends as 3.
     */
    public interface tabListenerMyProfile {
        public void currentTabD(Integer val);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the interface fails here at attach time with a
        // ClassCastException naming the activity, rather than on the first profile tap.
        try {
            tListener = (myprofile.tabListenerMyProfile) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement Listener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.myprofile, container, false);
        videoView = (LinearLayout) rootView.findViewById(R.id.profileVideoPlayer);
        // bringToFront moves each view to the end of its parent's child order, so the video area,
        // share button and overlay draw above overlapping siblings.
        videoView.bringToFront();

        share = (ImageView) rootView.findViewById(R.id.shareApp);
        share.bringToFront();
        share.setVisibility(View.VISIBLE);
        overlay = (ImageView) rootView.findViewById(R.id.playButtonOverlay);
        overlay.bringToFront();
        overlay.setVisibility(View.VISIBLE);

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] message = {"Hi there. I am using this amazing app that has helped me share my talent with the world. I think you should try it out. Check it out: https://share.example/app", "Hi there. I just found a way to fame and fortune with this awesome app, try it out: https://share.example/app", "I am auditioning for TV shows from my smartphone, check this awesome app to do the same. Check it out: https://share.example/app", "I have taken my first step to being Famous, you too can join me. Check it out: https://share.example/app", "You will see me soon on TV, here is how am going to make it. Check it out: https://share.example/app"};
                // nextInt(length) yields 0 to length-1, here 0 to 4, so each message is equally
                // likely; for example idx 2 picks the third, auditioning message.
                int idx = new Random().nextInt(message.length);
                String messageBody = message[idx];
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_SUBJECT, "Casting TV");
                i.putExtra(Intent.EXTRA_TEXT, messageBody);
                // createChooser shows the app picker on every share instead of reusing a
                // remembered default for text/plain.
                startActivity(Intent.createChooser(i, "Share via"));
            }
        });

        GridView gridview = (GridView) rootView.findViewById(R.id.dashboard_grid2);
        // Grid position n shows ICONS[n], so onItemClick can index the same array with the tapped
        // position.
        gridview.setAdapter(new ImageAdapter(getActivity()));
        gridview.setOnItemClickListener(this);

        // Same view as videoView, found again by the same id.
        LinearLayout l = (LinearLayout) rootView.findViewById(R.id.profileVideoPlayer);
        l.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Returning true consumes every touch event, so the video area gets no clicks; a
                // toast is raised per delivered event, such as both the down and up of one tap.
                Toast.makeText(getActivity(), "Feature coming soon", Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        mContainerHeader = LayoutInflater.from(getActivity()).inflate(R.layout.header_logo, gridview, false).findViewById(R.id.container);
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Only the profile label reaches the host, as tab 3; the other three labels each show the
        // same placeholder toast.
        if(ICONS[position].text == "My Profile"){
            tListener.currentTabD(3);
        }
        if(ICONS[position].text == "Notification"){
            Toast.makeText(getActivity(), "Feature coming soon", Toast.LENGTH_SHORT).show();
        }
        if(ICONS[position].text == "Shortlists"){
            Toast.makeText(getActivity(), "Feature coming soon", Toast.LENGTH_SHORT).show();
        }
        if(ICONS[position].text == "My Mentors"){
            Toast.makeText(getActivity(), "Feature coming soon", Toast.LENGTH_SHORT).show();
        }
    }


    static class ImageAdapter extends BaseAdapter {
        private Context mContext;

        public ImageAdapter(Context context){
            mContext = context;
        }

        @Override
        public int getCount(){
            return ICONS.length;
        }

        @Override
        public LauncherIcon getItem(int position){
            return null;
        }

        @Override
        public long getItemId(int position){
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            // A null convertView means a new cell: it is inflated and its two children are looked
            // up once and stored as the tag. A recycled cell reuses that holder.
            View v = convertView;
            ViewHolder holder;

            if(v == null){
                final LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.grid_select_layout, null);

                holder = new ViewHolder();
                holder.text = (TextView)v.findViewById(R.id.dashboard_icon_text);
                holder.icon = (ImageView)v.findViewById(R.id.dashboard_icon_img);
                v.setTag(holder);
            }
            else {
                holder = (ViewHolder) v.getTag();
            }

            // Always rebound, because a recycled cell may still show another position's entry.
            holder.icon.setImageResource(ICONS[position].imgId);
            holder.text.setText(ICONS[position].text);

            return v;
        }

        static class ViewHolder {
            public ImageView icon;
            public TextView text;
        }
    }

    static class LauncherIcon{
        final int imgId;
        final String text;
        final String map;

        public LauncherIcon(int imgId,String text,String map){
            this.imgId = imgId;
            this.text = text;
            this.map = map;
        }
    }

    /**
     * Array order fixes grid positions, and getCount returns its length, 4.
     */
    static final LauncherIcon[] ICONS = {
            new LauncherIcon(R.drawable.myprofile_175,"My Profile","myprofile"),
            new LauncherIcon(R.drawable.notification_128,"Notification","notif"),
            new LauncherIcon(R.drawable.shortlist_175,"Shortlists","shortlists"),
            new LauncherIcon(R.drawable.mentor_175,"My Mentors","mentors")
    };
}
