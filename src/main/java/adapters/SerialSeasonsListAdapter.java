/*
 * ArrayAdapter that builds one season_item row per SerialSeasons and reuses rows through a view
 * holder kept in each row's tag. getView sets the season title and gives the row's GridView a
 * simple text adapter. The count, the items and the ids all come straight from the list passed in,
 * and a row's id is its position.
 */
package adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import classes.SeasonEpisodes;
import classes.SerialSeasons;

import java.util.ArrayList;
import java.util.List;

import ru.cylavio.kirillbereza.tskg.R;

public class SerialSeasonsListAdapter extends ArrayAdapter {


    private ViewGroup context;
    ArrayList<SerialSeasons> seasons;

    public SerialSeasonsListAdapter(Context context, ArrayList<SerialSeasons> seasons){
        super(context, R.layout.season_item, seasons);
        this.seasons = seasons;
    }

    /**
     * Read from the stored list, so it matches the list given to the constructor.
     */
    @Override
    public int getCount() {
        // return the number of seasons
        return seasons.size();
    }

    @Override
    public Object getItem(int position) {
        return seasons.get(position);
    }

    /**
     * Positions double as ids, so the ids are not stable when the list changes order.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // inflate the layout for each list row
        View rowView = convertView;
        // A null convertView means there is no row to reuse, so a new row is inflated and its
        // holder stored in its tag; otherwise the tag from an earlier call is read back.
        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            rowView = inflater.inflate((R.layout.season_item), context, false);

            // configure view holder
            SerialSeasonsListViewHolder viewHolder = new SerialSeasonsListViewHolder(rowView);
            rowView.setTag(viewHolder);
        }

        // fill data
        SerialSeasonsListViewHolder holder = (SerialSeasonsListViewHolder) rowView.getTag();
        ArrayList<SeasonEpisodes> seasonEpisodes = seasons.get(position).getEpisodes();
        new SeasonEpisodesAdapter(parent.getContext(), seasonEpisodes);
        holder.mSeasonTitle.setText(seasons.get(position).getTitle());
        List<String> list = new ArrayList<String>();
        list.add("Grid 1");
        list.add("Grid 1");
        list.add("Grid 1");
        list.add("Grid 1");
        list.add("Grid 1");
        list.add("Grid 1");
        list.add("Grid 1");
        list.add("Grid 1");
        list.add("Grid 1");
        list.add("Grid 1");
        list.add("Grid 1");
        ArrayAdapter<String> adp;
        // Each call builds a new adapter of eleven fixed text cells laid out with
        // simple_list_item_1, so a reused row gets a new grid adapter on every bind.
        adp = new ArrayAdapter<String>(parent.getContext(), android.R.layout.simple_list_item_1, list);
        holder.mSeasonSeries.setAdapter(adp);


        return rowView;
    }

    public static class SerialSeasonsListViewHolder {
        CardView cv;
        TextView mSeasonTitle;
        GridView mSeasonSeries;

        public SerialSeasonsListViewHolder(View itemView) {
            cv = (CardView)itemView.findViewById(R.id.card_view);
            mSeasonTitle = (TextView)itemView.findViewById(R.id.season_title);
            mSeasonSeries = (GridView)itemView.findViewById(R.id.season_series);
        }
    }
}
