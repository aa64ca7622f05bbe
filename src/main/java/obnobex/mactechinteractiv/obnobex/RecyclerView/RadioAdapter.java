/*
 * Shows a list of RSSItem entries as rows with a Picasso-loaded thumbnail and a name, and keeps
 * one highlighted row index in selectedItem. A tap reports the row position to the supplied
 * listener and then moves the highlight there, while D-pad up and down presses on the attached
 * RecyclerView move it by one row and scroll to it. Both paths notify the old and the new position
 * so each of those rows rebinds, and onBindViewHolder sets the selected state by comparing the
 * bound position with selectedItem.
 */
package obnobex.mactechinteractiv.obnobex.RecyclerView;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.inmystream.radiox.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import obnobex.mactechinteractiv.obnobex.Radio_utils.RSSItem;

public class RadioAdapter extends RecyclerView.Adapter<RadioAdapter.MyViewHolder> {

    onItemClickListener listener;
    private Context context;
    private ArrayList<RSSItem> mListRadio;
    private int selectedItem = -1;  // -1 means none

    public RadioAdapter(Context context, ArrayList<RSSItem> mListRadio, onItemClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.mListRadio = mListRadio;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_radio, parent, false);
        final MyViewHolder holder = new MyViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // getLayoutPosition is the position as currently drawn, so the listener and the
                // highlight both use the row the user actually saw.
                listener.onItemClick(view, holder.getLayoutPosition());
                notifyItemChanged(selectedItem);
                selectedItem = holder.getLayoutPosition();
                notifyItemChanged(selectedItem);
            }
        });
        return holder;
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        RSSItem model = mListRadio.get(position);
        Picasso.get().load(model.getRadioThumbnailUrl()).into(holder.image);
        holder.name.setText(model.getRadioName());
        // Set on every bind because views are recycled; without it a reused row would keep a
        // previous row's highlight.
        holder.itemView.setSelected(selectedItem == position);
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Returning true consumes the key; at either end of the list and for any other key false
        // is returned, so default handling still runs.
        recyclerView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent keyEvent) {
                final RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        return tryMoveSelection(lm, 1);
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        return tryMoveSelection(lm, -1);
                    }
                }
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mListRadio.size();
    }

    /**
     * Moves only when the target lies inside the list: from -1 with direction 1 the target is 0,
     * while from the last index of five rows (4) it would be 5, so nothing changes and false is
     * returned.
     */
    public boolean tryMoveSelection(RecyclerView.LayoutManager lm, int direction) {
        int nextSelectionPosition = selectedItem + direction;

        // If still within valid bounds, move the selection, notify to redraw, and scroll
        if (nextSelectionPosition >= 0 && nextSelectionPosition < getItemCount()) {
            notifyItemChanged(selectedItem);
            selectedItem = nextSelectionPosition;
            notifyItemChanged(selectedItem);
            lm.scrollToPosition(selectedItem);
            return true;
        }
        return false;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView name;
        public ImageView image;

        public MyViewHolder(View view) {
            super(view);

            name = view.findViewById(R.id.title);
            image = view.findViewById(R.id.thumb);

            view.setClickable(true);

        }

        @Override
        public void onClick(View v) {

        }

    }
}
