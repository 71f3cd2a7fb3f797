/*
 * Binds each NameModel of a list to a row layout with icon, name and message views. The list comes
 * from datasetch, not the constructor, and the adapter keeps the caller's own list. The caller
 * must therefore call a notify method after changing that list. Each Holder applies the
 * application's shared typeface to its two text views once, when the row is created.
 */
package drabenix.com.deleteforeveryonewhatsapp.Others;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.shodel.R;

import java.util.ArrayList;

/**
 * Shows NameModel rows: icon, name and message, in the shared font of MyApplication.
 */
public class CustomAdaptor extends RecyclerView.Adapter<CustomAdaptor.Holder> {
    private final Context context;
    private ArrayList<NameModel> names;

    public CustomAdaptor(Context context) {
        this.context = context;
    }

    /** Keeps the given list itself, so later changes to it show after a notify call. */
    public void datasetch(ArrayList<NameModel> names) {
        this.names = names;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.row, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        NameModel model = names.get(position);
        holder.name.setText(model.getName());
        holder.text.setText(model.getMsg());
        holder.icon.setImageBitmap(model.getImage());
    }

    @Override
    public int getItemCount() {
        // Before datasetch is called, the adapter reports zero rows instead of failing on a null
        // list.
        return names == null ? 0 : names.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name, text;

        Holder(View v) {
            super(v);
            icon = v.findViewById(R.id.icon);
            name = v.findViewById(R.id.name);
            text = v.findViewById(R.id.text);
            // The cast requires the app's Application class to be MyApplication. The font is set
            // per holder, not per bind, because recycled rows keep it.
            Typeface typeface = ((MyApplication) context.getApplicationContext()).typeface;
            name.setTypeface(typeface);
            text.setTypeface(typeface);
        }
    }
}
