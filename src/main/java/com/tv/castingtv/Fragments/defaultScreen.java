/*
 * Builds the home screen: an image slider whose slide opens a web page in an in-app browser, and a
 * vertical list of six category cards that getDataSet supplies and recycleradapter draws. The host
 * activity must implement both Listener and tabListenerDefaultScreen, because onAttach casts it to
 * each. The static ICONS table feeds the grid ImageAdapter and onItemClick, which reports the
 * chosen label to the Listener and then switches to tab 1. onStart and onStop start and stop the
 * slider's auto-cycling.
 */
package com.tv.castingtv.Fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.thefinestartist.finestwebview.FinestWebView;
import com.tv.castingtv.Adapters.recycleradapter;
import com.tv.castingtv.Models.home_cardview_getters_setters;
import com.tv.castingtv.R;

import java.util.ArrayList;
import java.util.HashMap;

public class defaultScreen extends Fragment implements AdapterView.OnItemClickListener, BaseSliderView.OnSliderClickListener {

    Listener mListener;
    tabListenerDefaultScreen tListener;
    static final String EXTRA_MAP = "map";
    /**
     * Ten entries, each holding a drawable, a label and a key; onItemClick indexes this table with
     * the clicked position and ImageAdapter reports its length, so positions must stay within 0 to
     * 9.
     */
    static final LauncherIcon[] ICONS = new LauncherIcon[] {
            new LauncherIcon(R.drawable.t1_1_400, "Singing Kids", "Singing"),
            new LauncherIcon(R.drawable.t1_2_400, "Singing Seniors", "Singing"),
            new LauncherIcon(R.drawable.dancing_175, "Dancing Kids", "Dancing"),
            new LauncherIcon(R.drawable.dancing_175, "Dancing Seniors", "Dancing"),
            new LauncherIcon(R.drawable.other_talent_175, "Special Talent", "sTalent"),
            new LauncherIcon(R.drawable.challenge_175, "Challenge Shows", "chllngShows"),
            new LauncherIcon(R.drawable.comedy_175, "Standup Comedy", "stdupComedy"),
            new LauncherIcon(R.drawable.modeling_175, "Fashion & Modeling", "fnm"),
            new LauncherIcon(R.drawable.casting_175, "Casting for TV/Movies", "cftvmv"),
            new LauncherIcon(R.drawable.casting_175, "Anchoring", "cfan")


    };
    private View mContainerHeader;
    public SliderLayout sliderShow;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {

            // Both casts run in one try block, so a host that lacks either interface fails here
            // with ClassCastException.
            mListener = (Listener) activity;
            tListener = (tabListenerDefaultScreen)activity;

        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement Listener");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.default_screen, container, false);





        // Each map key becomes a slide's caption (here a single space) and its value becomes the
        // slide's image address.
        HashMap<String,String> url_maps = new HashMap<String, String>();
        url_maps.put(" ","http://res.cloudinary.com/sample-account/image/upload/v1471315433/screen_l90z2b.png");

        String[] contentURL = {
                "https://play.google.com/store/apps/details?id=com.tv.castingtv"
        };

        sliderShow = (SliderLayout)rootView.findViewById(R.id.slider);
        int i=0;

        // HashMap order is unspecified, so the i-th contentURL pairs with whichever slide comes
        // i-th; with one entry in each this pairing is exact, but a map entry without a matching
        // URL would throw ArrayIndexOutOfBoundsException.
        for(String name : url_maps.keySet()){
            TextSliderView textSliderView = new TextSliderView(getActivity());
            textSliderView
                    .description(name)
                    .image(url_maps.get(name))
                    .setOnSliderClickListener(this);



            //add your extra information
            textSliderView.bundle(new Bundle());
            // The target page is stored in the slide's bundle under "extra", which onSliderClick
            // reads back.
            textSliderView.getBundle()
                    .putString("extra", contentURL[i++]);

            sliderShow.addSlider(textSliderView);
        }







        RecyclerView recyclerView = (RecyclerView)rootView.findViewById(R.id.users_list);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter keeps getDataSet's list by reference, and its rows cast their context to
        // CastingTV on click, so this fragment must be hosted by that activity.
        recycleradapter adapter = new recycleradapter(getDataSet());
        recyclerView.setAdapter(adapter);
        mContainerHeader = LayoutInflater.from(getActivity()).inflate(R.layout.header_logo, recyclerView, false).findViewById(R.id.container);





        return rootView;
    }


    /**
     * Builds six cards from three parallel arrays indexed together, so the loop bound 6 must match
     * their length. Cards with an "" subtitle, such as index 2 with the two-line title SPECIAL
     * TALENT / CHALLENGE SHOWS, are drawn title-only and centred by the adapter.
     */
    private ArrayList<home_cardview_getters_setters> getDataSet() {
        String[] title = {"SINGING", "DANCING", "SPECIAL TALENT\nCHALLENGE SHOWS", "STANDUP COMEDY", "CASTING FOR", "ANCHORING"};
        String[] subtitle = {"(Kids & Seniors)", "(Kids & Seniors)", "", "","FASHION/MOVIES/TV SHOWS",""};
        Integer[] icon = {R.drawable.one,R.drawable.two,R.drawable.three,R.drawable.four,R.drawable.five,R.drawable.six};
        ArrayList<home_cardview_getters_setters> results = new ArrayList<>();
        home_cardview_getters_setters obj;
        for (int index = 0; index < 6; index++) {
            obj = new home_cardview_getters_setters(title[index], subtitle[index],icon[index]);
            results.add(index, obj);
        }
        return results;

    }





    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The label is reported, not the map key: position 4 sends "Special Talent", and the host
        // is then told to switch to tab 1.
        mListener.clickEventType(ICONS[position].text);
        tListener.currentTabB(1);
    }

    /*
                START IMAGE ADAPTER
                 */
    static class ImageAdapter extends BaseAdapter {
        private Context mContext;

        public ImageAdapter(Context c) {
            mContext = c;
        }

        @Override
        public int getCount() {
            return ICONS.length;
        }

        @Override
        public LauncherIcon getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView and its tagged ViewHolder when the grid passes one, so the layout
            // is inflated and searched only for new cells; in both cases the icon is reset from
            // ICONS[position].
            View v = convertView;
            ViewHolder holder;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.grid_select_layout, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) v.findViewById(R.id.dashboard_icon_img);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            holder.icon.setImageResource(ICONS[position].imgId);

            return v;
        }

        static class ViewHolder {
            public ImageView icon;

        }

    }

    /**
     * A listener for home fragment
     */
    public interface Listener {
        /**
         * Called when an icon was clicked
         */
        public void clickEventType(String EVENT_TYPE);
    }
    public interface tabListenerDefaultScreen {
        public void currentTabB(Integer tab);
    }

    /**
     * Immutable ICONS entry: a drawable id, the label shown and sent on click, and a short key
     * kept in map.
     */
    static class LauncherIcon {
        final int imgId;
        final String text;
        final String map;

        public LauncherIcon(int imgId, String text, String map) {
            this.imgId = imgId;
            this.text = text;
            this.map = map;
        }
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {

        // Opens the address that onCreateView stored under "extra" in this slide's bundle.
        new FinestWebView.Builder(getActivity()).show(slider.getBundle().get("extra").toString());

    }

    @Override
    public void onStart() {
        super.onStart();
        // sliderShow is assigned in onCreateView, which runs before onStart, so it is set by the
        // time this line runs.
        sliderShow.startAutoCycle();
    }

    @Override
    public void onStop() {
        // Auto-cycling is stopped when the fragment stops, so the slider is not animating while
        // hidden; onStart starts it again.
        sliderShow.stopAutoCycle();
        super.onStop();


    }
}
