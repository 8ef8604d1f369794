/*
 * Lists CategoryModel items as cards with a title and an HD badge, and on tap opens either an
 * episode screen or a serial screen with the item's url. The section number given to the
 * constructor is copied into each holder on bind, and the click handler picks the target activity
 * from it. Holders are created once and then reused, so each bind resets every view it touches.
 */
package adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import models.CategoryModel;

import ru.cylavio.kirillbereza.tskg.EpisodeActivity;
import ru.cylavio.kirillbereza.tskg.R;
import ru.cylavio.kirillbereza.tskg.SerialActivity;

public class NewsPopularyAdapter extends RecyclerView.Adapter<NewsPopularyAdapter.NewsPopularsViewHolder> {


    protected ViewGroup parent;
    /**
     * Selects the screen a tap opens: 2 or 3 open SerialActivity, and any other value opens
     * EpisodeActivity.
     */
    protected int sectionNumber;
    List<CategoryModel> news;

    public NewsPopularyAdapter(List<CategoryModel> news, int sectionNumber){
        this.news = news;
        this.sectionNumber = sectionNumber;
    }

    @Override
    public NewsPopularsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.parent = parent;
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item, parent, false);
        NewsPopularsViewHolder pvh = new NewsPopularsViewHolder(v, parent);
        return pvh;
    }

    @Override
    public void onBindViewHolder(final NewsPopularsViewHolder holder, int position) {
        holder.currentItem = news.get(position);
        holder.sectionNumber = sectionNumber;
        holder.mSeasonTitle.setText(holder.currentItem.getTitle());
        // Hidden first because a recycled holder may still show the badge from its previous item;
        // for example, an HD item followed by a non-HD one would otherwise keep the icon.
        holder.mIsHD.setVisibility(View.GONE);
        if(holder.currentItem.getIsHD()){
            holder.mIsHD.setVisibility(View.VISIBLE);
        }
    }

    @Override public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onViewAttachedToWindow(NewsPopularsViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }


    @Override
    public int getItemCount() {
        return news.size();
    }


    public static class NewsPopularsViewHolder extends RecyclerView.ViewHolder {

        protected CardView cv;
        protected TextView mSeasonTitle;
        public ViewGroup parent;
        protected CategoryModel currentItem;
        protected ImageView mIsHD;
        public int sectionNumber;

        public NewsPopularsViewHolder(View itemView, final ViewGroup parent) {
            super(itemView);

            cv = (CardView)itemView.findViewById(R.id.card_view);
            mSeasonTitle = (TextView)itemView.findViewById(R.id.season_title);
            mIsHD = (ImageView)itemView.findViewById(R.id.is_hd);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = parent.getContext();
                    // EpisodeActivity is the default, so sections other than 1, 2 and 3 also open
                    // it; for example, section 3 matches the shared case and opens SerialActivity.
                    Class classSwitch = EpisodeActivity.class;
                    switch(sectionNumber){
                        case 2:case 3:
                        classSwitch = SerialActivity.class;
                        break;
                        case 1:
                            classSwitch = EpisodeActivity.class;
                    }

                    Intent serialIntent = new Intent(context, classSwitch);
                    // Both targets receive the link under the same "episodeLink" key.
                    serialIntent.putExtra("episodeLink", currentItem.getUrl());
                    context.startActivity(serialIntent);
                }
            });

        }
    }
}
