package fragments;

import DBSchema.FavouritesDBHandler;

import adapters.SerialListAdapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.cylavio.kirillbereza.tskg.R;

/**
 * The shows saved to favourites, as poster cards with a remove button.
 */
public class FavouritesFragment extends Fragment {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_main, container, false);
    // The list is read from the database at once, so there is nothing to pull.
    rootView.findViewById(R.id.refresh).setEnabled(false);

    RecyclerView mFavouritesList = (RecyclerView) rootView.findViewById(R.id.newsList);
    mFavouritesList.setLayoutManager(new LinearLayoutManager(mFavouritesList.getContext()));
    mFavouritesList.setAdapter(new SerialListAdapter(new FavouritesDBHandler(getContext()).getAllSerials(), R.layout.favourite_item));
    return rootView;
  }
}
