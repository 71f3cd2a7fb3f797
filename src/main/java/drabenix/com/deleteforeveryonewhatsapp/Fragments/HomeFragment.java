/*
 * Shows one row per conversation, each with its latest message and saved image. The rows are built
 * from names.json and chat.json when the view is created, then kept current by a local broadcast
 * receiver for "notification.Msg". onCreateView fills names through LoadJSON before the adapter
 * and onStart use it. onStart then picks the permission prompt, the empty-state message or the
 * list, depending on whether this package has notification-listener access. Tapping a row hands
 * its name over through Utils.name and opens LiveFragment on the back stack, while the switch
 * opens the system notification-listener settings.
 */
package drabenix.com.deleteforeveryonewhatsapp.Fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import drabenix.com.deleteforeveryonewhatsapp.Others.CustomAdaptor;
import drabenix.com.deleteforeveryonewhatsapp.Others.ImageSaver;
import drabenix.com.deleteforeveryonewhatsapp.Others.NameModel;
import drabenix.com.deleteforeveryonewhatsapp.Others.RecyclerItemClickListener;
import drabenix.com.deleteforeveryonewhatsapp.Others.Utils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.shodel.R;

import java.util.ArrayList;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    RecyclerView recyclerView;
    CustomAdaptor customAdaptor;
    JSONObject namesJson,chat;
    JSONArray namesArray,chatarray;
    ArrayList<NameModel> names;
    LinearLayout ll;
    Switch aSwitch;
    TextView tv;
    TextView msg;

    /**
     * Merges one incoming notification into names. Every existing row whose name equals the title
     * gets its message replaced; if none matched, a new row is appended. Once the list exists, a
     * broadcast without a decodable icon changes no row, though the adapter is still refreshed.
     */
    private BroadcastReceiver receive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String title = intent.getStringExtra("title");
            String text = intent.getStringExtra("text");
            try {
                byte[] byteArray = intent.getByteArrayExtra("icon");
                Bitmap bmp = null;
                if (byteArray != null) {
                    bmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                }
                NameModel model = new NameModel();
                model.setName(title);
                model.SetMsg(text);
                model.setImage(bmp);

                boolean check = false;
                // names is normally already set by LoadJSON in onCreateView, so the else branch
                // runs only if that has not happened; it adds the row even when bmp is null.
                if (names != null) {
                    if (bmp != null) {
                        // There is no break, so if two rows share a title, both receive the new
                        // text.
                        for (int i = 0; i < names.size(); i++) {
                            if (names.get(i).getName().equals(title)) {
                                names.get(i).SetMsg(text);
                                check = true;
                            }
                        }
                        if (!check) {
                            names.add(model);
                        }
                    }
                } else {
                    names = new ArrayList<>();
                    names.add(model);
                }
                // The adapter gets the same list reference. A full refresh also covers a row just
                // appended at the end.
                customAdaptor.datasetch(names);
                customAdaptor.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    private OnFragmentInteractionListener mListener;

    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * The values travel in the arguments Bundle so they survive the fragment being recreated;
     * onCreate reads them back into mParam1 and mParam2.
     */
    public static HomeFragment newInstance(String param1, String param2) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }
    @Override
    public void onStart() {
        super.onStart();
        // The set lists packages that hold notification-listener access. Finding this app's own
        // package means its listener service can receive posted notifications.
        Set<String> packageNames = NotificationManagerCompat.getEnabledListenerPackages(this.getContext());
        boolean check = false;

        for (String packageName : packageNames) {
            if (packageName.equals(this.getContext().getPackageName())) {
                check = true;
                break;
            }
        }
        if (check) {
            aSwitch.setChecked(true);
            tv.setText("Deny permission in next screen to Stop Service");

            // names was filled by LoadJSON in onCreateView, which runs before onStart. An empty
            // list shows the msg text in place of the list.
            if(names.size()==0)
                msg.setVisibility(View.VISIBLE);
            else
                recyclerView.setVisibility(View.VISIBLE);
            ll.setVisibility(View.GONE);

        } else {
            // Without access, the list and empty message are hidden and the ll panel asking for
            // permission is shown. Returning from settings runs onStart again, so the switch and
            // views follow the new state.
            aSwitch.setChecked(false);
            tv.setText("Allow permission in next Screen to Enable");
            recyclerView.setVisibility(View.GONE);
            ll.setVisibility(View.VISIBLE);
            msg.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_home, container, false);

        msg=v.findViewById(R.id.msg);
        LoadAdBanner(v);

        aSwitch = v.findViewById(R.id.switc);
        tv = v.findViewById(R.id.allow);
        ll = v.findViewById(R.id.linear1);

        LoadJSON();

        recyclerView = v.findViewById(R.id.recycler);
        RecyclerView.LayoutManager manager = new LinearLayoutManager(getContext());
        customAdaptor = new CustomAdaptor(getContext());
        recyclerView.setLayoutManager(manager);

        customAdaptor.datasetch(names);

        recyclerView.setAdapter(customAdaptor);
        customAdaptor.notifyDataSetChanged();

        // Only senders in this process, such as Catcher, can reach a LocalBroadcastManager
        // receiver. It is unregistered in onDestroyView.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receive, new IntentFilter("notification.Msg"));
        // position indexes names directly. This holds because the adapter was given the same list
        // reference, so rows and list entries stay aligned.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), recyclerView ,new RecyclerItemClickListener.OnItemClickListener() {
            @Override public void onItemClick(View view, int position) {
                Utils.name=names.get(position).getName();
                LiveFragment nextFrag= new LiveFragment();
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.frame, nextFrag ,"Live")
                        .addToBackStack(null)
                        .commit();
                }

            @Override public void onLongItemClick(View view, int position) {
            }
        }));
        aSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This action string is the system's notification-listener settings screen, where
                // the user grants or revokes access. The switch's checked state is reset from the
                // real permission in onStart.
                Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                startActivity(intent);
            }
        });

        return v;
    }

    @Override
    public void onDestroyView() {
        // This mirrors the registration in onCreateView, so each new view registers exactly one
        // receiver and a destroyed view no longer receives updates.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receive);
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void LoadAdBanner(View v)
    {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        final AdView adView=v.findViewById(R.id.adView);
        adView.loadAd(adRequest);

        // The banner becomes visible only in onAdLoaded. A failed load leaves it with whatever
        // visibility the layout gives it.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void LoadJSON()
    {
        // names is replaced on every call, so a recreated view rebuilds its rows from the files
        // rather than keeping rows added by the receiver. If either file is empty or not valid
        // JSON, the JSONException is caught and the list stays empty.
        names = new ArrayList<>();
        try {

            namesJson=new JSONObject(Utils.readFromFile(getContext(),"names.json"));
            chat=new JSONObject(Utils.readFromFile(getContext(),"chat.json"));
            // "Names" holds sender names in first-seen order, and chat maps each name to its array
            // of messages, as written by Catcher.WriteJSON.
            namesArray = namesJson.getJSONArray("Names");
            for (int i = 0; i < namesArray.length(); i++)
            {
                NameModel nameModel=new NameModel();
                String name=namesArray.getString(i);
                nameModel.setName(name);
                chatarray=chat.getJSONArray(name);
                // The last array entry is the newest message. An empty array would give index -1
                // and throw, which ends the loop but keeps the rows already added.
                nameModel.SetMsg(chatarray.getString(chatarray.length()-1));
                // Spaces are stripped to match the file name WriteJSON saves under. For example,
                // "Ann Lee" loads images/AnnLee.png.
                nameModel.setImage(new ImageSaver(getContext()).
                        setFileName(name.replace(" ","") + ".png").
                        setDirectoryName("images").
                        load());
                names.add(nameModel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onButtonPressed(Uri uri) {
        // The call is forwarded only while a listener is set; onDetach clears it.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mListener = null;
    }

    /**
     * Callback for interaction events coming from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
