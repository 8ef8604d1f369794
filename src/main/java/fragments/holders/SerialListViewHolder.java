/*
 * Row holder for show cards. It looks up the card's views, opens SerialActivity for the row's show
 * on tap, and, when the layout has a remove button, deletes the show from the favourites database
 * and from the adapter's list. The click handlers read currentItem, serials, adapter and parent,
 * so the owning adapter must assign them before a row can be tapped.
 */
package fragments.holders;

import DBSchema.FavouritesDBHandler;

import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import models.SerialModel;

import ru.cylavio.kirillbereza.tskg.R;
import ru.cylavio.kirillbereza.tskg.SerialActivity;

public class SerialListViewHolder extends RecyclerView.ViewHolder {
  public TextView mSerialTitle;
  public ImageView mSerialImage;
  public ImageButton mRemoveFavourite;
  public ProgressBar mProgress;
  public CardView cv;

  public SerialModel currentItem;
  public List<SerialModel> serials;
  public RecyclerView.Adapter adapter;
  /**
   * Overwritten on each removal with the holder's adapter position at that moment.
   */
  public int position;
  public ViewGroup parent;

  public SerialListViewHolder (View itemView, ViewGroup parent) {
    super(itemView);
    this.cv = (CardView)itemView.findViewById(R.id.card_view);
    this.mSerialTitle = (TextView) itemView.findViewById(R.id.serial_title);
    this.mSerialImage = (ImageView) itemView.findViewById(R.id.serial_image);
    this.mRemoveFavourite = (ImageButton) itemView.findViewById(R.id.removeFavourite);
    this.mProgress = (ProgressBar) itemView.findViewById(R.id.progress);

    itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Passes the show URL under the "episodeLink" extra and starts the activity from the
        // parent's context.
        Intent episodeIntent = new Intent(parent.getContext(), SerialActivity.class);
        episodeIntent.putExtra("episodeLink", currentItem.getUrl());
        parent.getContext().startActivity(episodeIntent);
      }
    });

    // Only layouts that contain the remove button get the delete handler; other cards skip it.
    if (mRemoveFavourite != null) {
      mRemoveFavourite.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          SerialModel serial;
          FavouritesDBHandler db = new FavouritesDBHandler(parent.getContext());

          // Достаем заголовок сериала
          String serialTitle = String.valueOf(mSerialTitle.getText());
          // The database row is found by the title shown on the card, so that text must match the
          // stored title.
          serial = db.getSerialByTitle(serialTitle);

          int snackbarMessage = R.string.serial_remove_message_error;

          if (serial != null) {
            // Удаляем сериал
            db.deleteSerial(serial);

            // Удаляем сериал из списка сериалов
            snackbarMessage = R.string.serial_remove_message_success;
            // The holder's current index: earlier removals have moved the rows after them.
            position = getAdapterPosition();
            // Removing from the list and then notifying that exact index lets the RecyclerView
            // update just that row.
            serials.remove(position);
            adapter.notifyItemRemoved(position);
          }

          //Отображаем сообщение
          Snackbar.make(parent, snackbarMessage, Snackbar.LENGTH_LONG).setAction("Action", null).show();
        }
      });
    }
  }
}
