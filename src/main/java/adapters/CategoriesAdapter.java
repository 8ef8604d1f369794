/*
 * Shows a list of CategoryModel items as cards in a RecyclerView, each card with its title, and
 * opens CategoryActivity for the tapped category. onBindViewHolder stores the bound model in the
 * holder, and the click listener, set once per holder, reads that field. As a result, a recycled
 * card launches the item it currently shows. The adapter keeps the caller's list by reference, so
 * later changes to it appear once the adapter is notified.
 */
package adapters;

import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import models.CategoryModel;

import ru.cylavio.kirillbereza.tskg.CategoryActivity;
import ru.cylavio.kirillbereza.tskg.R;

public class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.CategoriesViewHolder> {


    protected ViewGroup parent;
    List<CategoryModel> categories;

    public CategoriesAdapter(List<CategoryModel> categories){
        this.categories = categories;
    }

    @Override
    public CategoriesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.parent = parent;
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item, parent, false);
        CategoriesViewHolder pvh = new CategoriesViewHolder(v, parent);
        return pvh;
    }

    @Override
    public void onBindViewHolder(final CategoriesViewHolder holder, int position) {
        // Must run before any tap on this card, since the click handler reads currentItem and
        // would fail on null.
        holder.currentItem = categories.get(position);
        holder.mSeasonTitle.setText(holder.currentItem.getTitle());
    }

    @Override public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onViewAttachedToWindow(CategoriesViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }


    @Override
    public int getItemCount() {
        return categories.size();
    }


    public static class CategoriesViewHolder extends RecyclerView.ViewHolder {
        protected CardView cv;
        protected TextView mSeasonTitle;
        public ViewGroup parent;
        protected CategoryModel currentItem;

        public CategoriesViewHolder(View itemView, final ViewGroup parent) {
            super(itemView);

            cv = (CardView)itemView.findViewById(R.id.card_view);
            mSeasonTitle = (TextView)itemView.findViewById(R.id.season_title);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the category's title and url as "categoryTitle" and "categoryLink";
                    // the context comes from the RecyclerView that created the holder.
                    Intent intent = new Intent(parent.getContext(), CategoryActivity.class);
                    intent.putExtra("categoryTitle", currentItem.getTitle());
                    intent.putExtra("categoryLink", currentItem.getUrl());
                    parent.getContext().startActivity(intent);
                }
            });
        }
    }
}
