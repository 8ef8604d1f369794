/*
 * Builds one slide from a SliderItemModel passed through the fragment's arguments. newInstance
 * stores the model, and onCreateView reads it back and fills the image, title and description
 * views from its resource ids.
 */
package fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import models.SliderItemModel;

import ru.cylavio.kirillbereza.tskg.R;

/**
 * One slide of the pro version screen.
 */
public class ContentSliderFragment extends Fragment {
  protected static final String ARG_SLIDER_ITEM = "slider_item";

  public static ContentSliderFragment newInstance(SliderItemModel sliderItem) {
    ContentSliderFragment fragment = new ContentSliderFragment();
    Bundle                args     = new Bundle();
    // Keeping the model in the arguments bundle lets it survive when the framework recreates the
    // fragment through its no-argument constructor.
    args.putSerializable(ARG_SLIDER_ITEM, sliderItem);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_content_slider, container, false);
    // A fragment created without newInstance has no arguments and fails here.
    SliderItemModel sliderItem = (SliderItemModel) getArguments().getSerializable(ARG_SLIDER_ITEM);

    ((ImageView) rootView.findViewById(R.id.slider_image)).setImageResource(sliderItem.getImage());
    ((TextView) rootView.findViewById(R.id.slider_title)).setText(sliderItem.getTitle());
    ((TextView) rootView.findViewById(R.id.slider_description)).setText(sliderItem.getDescription());
    return rootView;
  }
}
