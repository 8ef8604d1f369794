/*
 * Shows a serial's seasons as cards with the season title and opens SeasonEpisodesActivity on tap.
 * Each bind stores the season in its holder, and the click handler, set once when the holder is
 * built, sends that season's title and episode list as intent extras. The season list is held by
 * reference and read for both the count and the binding.
 */
package adapters;

import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import classes.SeasonEpisodes;
import classes.SerialSeasons;

import java.util.ArrayList;
import java.util.List;

import ru.cylavio.kirillbereza.tskg.R;
import ru.cylavio.kirillbereza.tskg.SeasonEpisodesActivity;

public class SerialImageAdapter extends RecyclerView.Adapter<SerialImageAdapter.SerialImageViewHolder> {


    protected ViewGroup parent;
    List<SerialSeasons> seasons;

    public SerialImageAdapter(List<SerialSeasons> seasons){
        this.seasons = seasons;
    }

    @Override
    public SerialImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates season_item without attaching it, because RecyclerView attaches the view
        // itself.
        this.parent = parent;
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.season_item, parent, false);
        SerialImageViewHolder pvh = new SerialImageViewHolder(v, parent);
        return pvh;
    }

    @Override
    public void onBindViewHolder(final SerialImageViewHolder holder, int position) {
        // The click handler reads this field, so each bind must set it for a tap to open the
        // season the card now shows.
        holder.currentItem = seasons.get(position);
        holder.mSeasonTitle.setText(holder.currentItem.getTitle());
    }

    @Override public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onViewAttachedToWindow(SerialImageViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }


    @Override
    public int getItemCount() {
        return seasons.size();
    }


    public static class SerialImageViewHolder extends RecyclerView.ViewHolder {
        protected CardView cv;
        protected TextView mSeasonTitle;
        protected GridView mSeasonSeries;
        public ViewGroup parent;
        protected SerialSeasons currentItem;

        /**
         * parent is final so the click listener can capture it and start the activity from its
         * context.
         */
        public SerialImageViewHolder(View itemView, final ViewGroup parent) {
            super(itemView);

            cv = (CardView)itemView.findViewById(R.id.card_view);
            mSeasonTitle = (TextView)itemView.findViewById(R.id.season_title);


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The context comes from the RecyclerView passed in when the holder was
                    // created, not from the clicked view.
                    Intent intent = new Intent(parent.getContext(), SeasonEpisodesActivity.class);
                    ArrayList<SeasonEpisodes> episodes = currentItem.getEpisodes();
                    intent.putExtra("seasonTitle", currentItem.getTitle());
                    // The ArrayList goes in as Serializable, so its elements must be serializable.
                    intent.putExtra("episodesList", episodes);
                    parent.getContext().startActivity(intent);
                }
            });

        }
    }
}
