/*
 * Fragment that shows one list scraped from the configured site, chosen by the section number in
 * its arguments: news, one of two columns of new shows, or categories. onCreateView builds the
 * adapter for the section, turns on the refresh spinner and starts a background fetch of the page;
 * a swipe starts the same fetch again. Each task downloads the site's main page with Jsoup off the
 * UI thread. Back on the UI thread it clears the shared NewsAdapterList, refills it from CSS
 * selectors, hides the spinner and notifies the adapter.
 */
package fragments;

import adapters.CategoriesAdapter;
import adapters.NewsPopularyAdapter;
import adapters.SerialListAdapter;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

import models.CategoryModel;
import models.SerialModel;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import ru.cylavio.kirillbereza.tskg.R;

import settings.SiteSettingController;

public class MainFeedFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
  /**
   * Argument key for the section number. Both getFragmentData and setupRecyclerView read it
   * through getArguments(), so the fragment needs the arguments that newInstance sets.
   */
  protected static final String ARG_SECTION_NUMBER = "section_number";
  /**
   * Backing list shared by the adapter and every load task. It is raw because it holds
   * CategoryModel or SerialModel, depending on the section.
   */
  protected ArrayList NewsAdapterList = new ArrayList();
  private View rootView;
  private SwipeRefreshLayout mSwipeRefreshLayout;
  private RecyclerView mListViewNews;
  /**
   * Created in setupRecyclerView; each task calls notifyDataSetChanged on it after refilling
   * NewsAdapterList.
   */
  protected RecyclerView.Adapter NewsAdapter;

  /**
   * Always builds a NewsFragment with the section number stored in its arguments; for example,
   * newInstance(3) gives a fragment that loads the second new-items column.
   */
  public static MainFeedFragment newInstance(int sectionNumber) {
    NewsFragment fragment = new NewsFragment();
    Bundle             args     = new Bundle();
    args.putInt(ARG_SECTION_NUMBER, sectionNumber);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_main, container, false);
    mListViewNews = (RecyclerView) rootView.findViewById(R.id.newsList);
    mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh);
    mSwipeRefreshLayout.setOnRefreshListener(this);
    mSwipeRefreshLayout.setColorSchemeResources(R.color.blue, R.color.blueDark, R.color.blue, R.color.pink);
    // Posted so the spinner is switched on after the layout is attached; it stays on until a
    // task's onPostExecute switches it off.
    mSwipeRefreshLayout.post(new Runnable() {
      @Override
      public void run() {
        mSwipeRefreshLayout.setRefreshing(true);
      }
    });
    // The adapter must exist before the load starts, because every onPostExecute calls
    // NewsAdapter.notifyDataSetChanged.
    setupRecyclerView(mListViewNews);
    getFragmentData();
    return rootView;
  }

  /**
   * Section 1 loads news. Sections 2 and 3 load the first and second column of the new-items grid,
   * section 4 the site's categories. Any other number starts no task and leaves the spinner on.
   */
  protected void getFragmentData () {
    switch (getArguments().getInt(ARG_SECTION_NUMBER)) {
      case 1: new LoadNewsTask().execute(rootView); break;
      case 2: new LoadNewTask(1).execute(rootView); break;
      case 3: new LoadNewTask(2).execute(rootView); break;
      case 4: new LoadCategoriesTask().execute(rootView); break;
    }
  }

  protected void setupRecyclerView(RecyclerView recyclerView) {
    // The show grid's columns hold SerialModel items, shown as poster cards.
    switch (getArguments().getInt(ARG_SECTION_NUMBER)) {
      case 2: case 3: NewsAdapter = new SerialListAdapter(NewsAdapterList); break;
      case 4: NewsAdapter = new CategoriesAdapter(NewsAdapterList); break;
      // Section 1 and any unlisted number get the news adapter, which also receives the section
      // number.
      default: NewsAdapter = new NewsPopularyAdapter(NewsAdapterList, getArguments().getInt(ARG_SECTION_NUMBER));
    }
    recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
    recyclerView.setAdapter(NewsAdapter);
  }

  /**
   * A swipe starts a new task for the same section, and that task rebuilds the list from the
   * freshly fetched page.
   */
  public void onRefresh() {
    getFragmentData();
  }

  //Загрузчик новостей
  protected class LoadNewsTask extends AsyncTask <View, Void, Document>  {
    /**
     * Runs off the UI thread and fetches the page at the URL from SiteSettingController; the
     * passed view only supplies the Context. On IOException it returns null, which onPostExecute
     * reports with a toast.
     */
    @Override
    protected Document doInBackground(View... params) {
      Document TSMainPage = null;
      try {
        TSMainPage = Jsoup.connect(new SiteSettingController(params[0].getContext()).getUrl()).get();
      } catch (IOException e) {
        e.printStackTrace();
      }
      return TSMainPage;
    }

    @Override
    protected void onPostExecute(Document TSMainPage) {
      assert TSMainPage != null;
      Elements newsElements;
      // A load replaces the list, so a refresh does not add the same items again.
      NewsAdapterList.clear();

      if (TSMainPage != null) {
        // Each .news block yields at most one entry.
        newsElements  = TSMainPage.select(".news");

        //Обработка элементов
        for (Element news : newsElements) {
          Boolean isHD      = false;
          Elements HDEl     = news.select(".label-danger");

          // Сами ссылки и текст
          Elements link     = news.select(".news-link");

          // On an Elements, attr reads the first matched element that has the attribute, and text
          // joins the text of all matches.
          String linkHref   = link.attr("href");
          String linkText   = link.text();
          String target     = link.attr("target");

          // The item is flagged HD only when the .label-danger text is exactly "HD".
          if (HDEl.text().equals("HD")) {
            isHD = true;
          }

          // Links that carry a target attribute or have an empty href are skipped; for example, an
          // anchor with target="_blank" is left out.
          if (target.length() == 0 && !linkHref.isEmpty()) {
            NewsAdapterList.add(new CategoryModel(linkText, linkHref, isHD));
          }
        }
      }

      if (TSMainPage == null) {
        Toast.makeText(rootView.getContext(), R.string.not_load_news, Toast.LENGTH_LONG).show();
      }

      //Обязательная функция
      mSwipeRefreshLayout.setRefreshing(false);

      // Обновляем RecycleView
      NewsAdapter.notifyDataSetChanged();
    }
  }

  // Loads the site's categories
  protected class LoadCategoriesTask extends LoadNewsTask {
    /**
     * Keeps LoadNewsTask's page fetch and replaces only the parsing. Each anchor under .categories
     * becomes a CategoryModel with its text and href, and isHD stays false.
     */
    @Override
    protected void onPostExecute(Document TSMainPage) {
      NewsAdapterList.clear();
      if (TSMainPage != null) {
        for (Element category : TSMainPage.select(".categories a")) {
          NewsAdapterList.add(new CategoryModel(category.text(), category.attr("href")));
        }
      } else {
        Toast.makeText(rootView.getContext(), R.string.not_load_categories, Toast.LENGTH_LONG).show();
      }
      mSwipeRefreshLayout.setRefreshing(false);
      NewsAdapter.notifyDataSetChanged();
    }
  }

  //Загрузчик новинок
  protected class LoadNewTask extends AsyncTask <View, Void, Document>  {
    /**
     * 1-based column index that is inserted into the nth-child selector; the constructor turns
     * values below 1 into 1.
     */
    int collNumber = 1;

    LoadNewTask (int coll) {
      collNumber = coll;
      if (collNumber <= 0) {
        collNumber = 1;
      }
    }

    @Override
    protected Document doInBackground(View... params) {
      Document TSMainPage = null;
      try {
        TSMainPage = Jsoup.connect(new SiteSettingController(params[0].getContext()).getUrl()).get();
      } catch (IOException e) {
        e.printStackTrace();
      }
      return TSMainPage;
    }

    @Override
    protected void onPostExecute(Document TSMainPage) {
      assert TSMainPage != null;
      Elements newsElements;
      // A load replaces the list, so a refresh does not add the same items again.
      NewsAdapterList.clear();
      Elements newsElementsWrapper;

      if (TSMainPage != null) {
        // Оборачиваем в контейнер уникальный
        newsElementsWrapper = TSMainPage.select(".main-container > .row > .col-xs-8");
        // Удаляем не нужное
        newsElementsWrapper.select("> .col-xs-12").remove();
        // Селектим нужное
        newsElements = newsElementsWrapper.select("> div:nth-child(2n+" + collNumber + ") > .show");

        //Обработка элементов
        for (Element news : newsElements) {
          // Сами ссылки и текст
          Elements a        = news.select("a");
          // The title comes from .show-title inside the link; the href and poster come from the
          // anchor and its img.
          Elements link     = news.select("a .show-title");
          Elements img      = a.select("img");

          String linkText   = link.text();
          String linkHref   = a.attr("href");
          String imgSrc     = img.attr("srcset");

          // A srcset such as "poster.jpg 2x" loses its density marker: length 13 minus 3 leaves
          // "poster.jpg".
          if (imgSrc.endsWith(" 2x")) {
            imgSrc = imgSrc.substring(0, imgSrc.length() - 3);
          }

          // These entries have no id, so SerialModel keeps id 0.
          NewsAdapterList.add(new SerialModel(linkText, linkHref, imgSrc));
        }
      } else {
        Toast.makeText(rootView.getContext(), R.string.not_load_new, Toast.LENGTH_LONG).show();
      }

      //Обязательная функция
      mSwipeRefreshLayout.setRefreshing(false);

      // Обновляем RecycleView
      NewsAdapter.notifyDataSetChanged();
    }
  }
}
