/*
 * Shows the stored messages of the conversation named by Utils.name as a list, and keeps that list
 * current while the view exists. onCreateView loads the sender's saved icon and reads the
 * conversation's array from chat.json into messages. It hands that same list to a CustomAdaptor
 * and registers a local receiver, which onDestroyView unregisters. The receiver appends to the
 * shared list and notifies the adapter of each single insertion, so the list and the adapter stay
 * in step.
 */
package drabenix.com.deleteforeveryonewhatsapp.Fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import drabenix.com.deleteforeveryonewhatsapp.Others.CustomAdaptor;
import drabenix.com.deleteforeveryonewhatsapp.Others.ImageSaver;
import drabenix.com.deleteforeveryonewhatsapp.Others.NameModel;
import drabenix.com.deleteforeveryonewhatsapp.Others.Utils;

import com.shodel.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One conversation, Utils.name: its messages from chat.json in order, then each new one that
 * Catcher broadcasts as "notification".
 */
public class LiveFragment extends Fragment {

    ArrayList<NameModel> messages;
    CustomAdaptor customAdaptor;
    Bitmap icon;

    /**
     * Appends a message for this conversation the way Catcher stores it: trimmed, and not when it
     * repeats the last one.
     */
    private BroadcastReceiver receive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Trimming comes before the duplicate check, so " Hi" and "Hi" count as the same
            // message.
            String text = intent.getStringExtra("text").trim();
            // Broadcasts for other titles are dropped, and so is a text equal to the last row:
            // "Hi" then "Hi" adds one row. The isEmpty check keeps get(size - 1) from running on
            // an empty list.
            if (!Utils.name.equals(intent.getStringExtra("title"))
                    || (!messages.isEmpty() && messages.get(messages.size() - 1).getMsg().equals(text)))
                return;
            messages.add(row(text));
            customAdaptor.notifyItemInserted(messages.size() - 1);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_live, container, false);
        icon = new ImageSaver(getContext()).
                setFileName(Utils.name.replace(" ", "") + ".png").
                setDirectoryName("images").
                load();
        messages = new ArrayList<>();
        try {
            // A missing chat.json reads as "", which JSONObject rejects, and a file without this
            // name makes getJSONArray throw. Both cases land in the catch and leave the list
            // empty.
            JSONArray chat = new JSONObject(Utils.readFromFile(getContext(), "chat.json")).getJSONArray(Utils.name);
            for (int i = 0; i < chat.length(); i++)
                messages.add(row(chat.getString(i)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        customAdaptor = new CustomAdaptor(getContext());
        customAdaptor.datasetch(messages);
        recyclerView.setAdapter(customAdaptor);
        // Registration comes only after messages and customAdaptor exist, since onReceive uses
        // both.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receive, new IntentFilter("notification"));
        return recyclerView;
    }

    @Override
    public void onDestroyView() {
        // Paired with the registration in onCreateView, this stops broadcasts from reaching a list
        // whose view is gone.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receive);
        super.onDestroyView();
    }

    /**
     * Every row carries the current Utils.name and the icon loaded in onCreateView, which is null
     * when no image was saved.
     */
    private NameModel row(String text) {
        NameModel model = new NameModel();
        model.setName(Utils.name);
        model.SetMsg(text);
        model.setImage(icon);
        return model;
    }
}
