/*
 * Adapts a list of SeasonEpisodes to text cells for an AdapterView. Each cell shows the episode's
 * title, and a tap starts EpisodeActivity with the episode's href under the extra key episodeLink.
 */
package adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import classes.SeasonEpisodes;

import java.util.List;

import ru.cylavio.kirillbereza.tskg.EpisodeActivity;

/**
 * Grid cells of a season's episodes. A tap opens EpisodeActivity with the episode's link.
 */
public class SeasonEpisodesAdapter extends BaseAdapter {

    protected Context context;
    List<SeasonEpisodes> episodes;

    public SeasonEpisodesAdapter(Context context, List<SeasonEpisodes> episodes) {
        this.context = context;
        this.episodes = episodes;
    }

    @Override
    public int getCount() {
        return episodes.size();
    }

    @Override
    public SeasonEpisodes getItem(int position) {
        return episodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it does not follow an episode if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is cast straight to TextView, which holds because every cell this
        // adapter makes is one.
        TextView cell = (TextView) convertView;
        if (cell == null) {
            cell = (TextView) LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        final SeasonEpisodes episode = getItem(position);
        cell.setText(episode.getTitle());
        // The listener is set on every bind, since a recycled cell still holds the previous
        // episode's listener.
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent episodeIntent = new Intent(context, EpisodeActivity.class);
                episodeIntent.putExtra("episodeLink", episode.getHref());
                context.startActivity(episodeIntent);
            }
        });
        return cell;
    }
}
