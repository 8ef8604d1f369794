/*
 * Loads one episode's JSON from the site and plays its video in the episode screen. Constructing
 * it with a positive id stores the activity, its title view and its video view in static fields,
 * then starts EpisodeInfoTask. That task fetches the JSON off the UI thread; back on the UI thread
 * it picks the SD or HD file, sets the action bar title and season text, and wires up the video
 * view. When playback ends, getNextEpisode walks the list given through setSeasonEpisodes and
 * opens the following episode. The static fields are shared by all instances, so each new
 * construction replaces them.
 */
package models;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.widget.MediaController;
import android.widget.TextView;

import classes.EpisodeFile;
import classes.SeasonEpisodes;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.ListIterator;

import org.json.JSONException;
import org.json.JSONObject;

import ru.cylavio.kirillbereza.tskg.EpisodeActivity;
import ru.cylavio.kirillbereza.tskg.R;

import settings.AdsSettingController;
import settings.SiteSettingController;

import views.CustomVideoView;

public class EpisodeModel {
  protected static TextView                mEpisodeTitle;
  protected static CustomVideoView         mVideoView;
  protected static EpisodeActivity      rootView;
  protected static String                  seasonInfo;
  /**
   * Raw list of SeasonEpisodes. It is read only when a video completes, so it may be set after
   * construction.
   */
  protected        List                    episodesList;

  private String   title,
                   filename,
                   name,
                   link;
  private EpisodeFile file;
  private int         id, duration;
  /**
   * Filled by Gson from the response JSON and used as the action bar title.
   */
  private String fullname;
  private AdsSettingController adsSettingController;

  public  void getInfo() {}

  /**
   * With an id of 0 or below, nothing is stored and no request is made. Example: id 42 requests
   * the site URL followed by /show/episode/episode.json?episode=42.
   */
  public EpisodeModel(int id, String seasonInfo, EpisodeActivity rootView) {
    if (id > 0) {
      this.id = id;
      String infoUrl = new SiteSettingController(rootView).getUrl() + "/show/episode/episode.json?episode=" + id;

      EpisodeModel.rootView         = rootView;
      EpisodeModel.seasonInfo       = seasonInfo;
      EpisodeModel.mEpisodeTitle    = (TextView)         rootView.findViewById(R.id.episodeTitle);
      EpisodeModel.mVideoView       = (CustomVideoView)  rootView.findViewById(R.id.episodeVideo);
      adsSettingController          = new AdsSettingController(rootView);

      new EpisodeInfoTask().execute(infoUrl);
    }
  }

  // Загрузка JSON с информацией об эпизоде
  private class EpisodeInfoTask extends AsyncTask<String, String, String> {

    /**
     * Sends a GET with XHR, JSON and desktop-browser headers. It returns the body only on HTTP 200
     * and null otherwise or on any exception, and the finally block disconnects in every case.
     */
    @Override
    protected String doInBackground(String... uri) {
      String responseString = null;
      HttpURLConnection urlConnection = null;

      try {
        URL url = new URL(uri[0]);
        urlConnection = (HttpURLConnection) url.openConnection();

        urlConnection.setRequestProperty("X-Requested-With",  "XMLHttpRequest");
        urlConnection.setRequestProperty("Accept",            "application/json");
        urlConnection.setRequestProperty("User-Agent",        "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/47.0.2526.106 Safari/537.36");

        urlConnection.connect();

        if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
          responseString = readStream(urlConnection.getInputStream());
        }

      } catch (Exception ex) {
        ex.getMessage();
        ex.printStackTrace();
      } finally {
        if (urlConnection != null) {
          urlConnection.disconnect();
        }
      }
      return responseString;
    }

    /**
     * Joins the lines without separators, which leaves JSON intact; on a read error it returns
     * whatever was read so far.
     */
    private String readStream(InputStream in) {
      BufferedReader reader = null;
      StringBuffer response = new StringBuffer();

      try {
        reader = new BufferedReader(new InputStreamReader(in));
        String line;

        while ((line = reader.readLine()) != null) {
          response.append(line);
        }

      } catch (IOException ex) {
        ex.printStackTrace();
      } finally {
        if (reader != null) {
          try {
            reader.close();
          } catch (IOException ex) {
            ex.printStackTrace();
          }
        }
      }

      return response.toString();
    }

    @Override
    protected void onPostExecute(String episodeInfo) {
      // Request failed, nothing to show
      if (episodeInfo == null) {
        return;
      }
      // A missing video URL is reported as a JSONException too, and nothing is played.
      try {
        // getJSONObject throws when video, files, HD or SD is missing, and that skips everything
        // below.
        JSONObject files  = new JSONObject(episodeInfo).getJSONObject("video").getJSONObject("files");
        JSONObject fileHD = files.getJSONObject("HD");
        JSONObject fileSD = files.getJSONObject("SD");

        // Gson fills the matching instance fields of a fresh EpisodeModel from the whole response;
        // only fullname is used, and Gson leaves static fields alone.
        EpisodeModel episodeInfoObject = new Gson().fromJson(episodeInfo,  EpisodeModel.class);
        EpisodeFile file               = new Gson().fromJson(fileSD.toString(), EpisodeFile.class);

        Log.i("file.HD", "false");
        // SD is the default; HD is used only when the ads setting reports true and HD has a
        // non-null url.
        if (adsSettingController.getStatus() && !fileHD.isNull("url")) {
          Log.i("file.HD", "true");
          file = new Gson().fromJson(fileHD.toString(), EpisodeFile.class);
        }

        ActionBar action = rootView.getSupportActionBar();

        if (action != null) {
          action.setTitle(episodeInfoObject.fullname);
        }
        EpisodeModel.mEpisodeTitle.setText(EpisodeModel.seasonInfo);

        // Если URL не существует, выбрасываем ошибку
        if (file.url != null) {
          // Пробуем запустить стриминг видео
          try {
            final MediaController mediaController = new MediaController(rootView);
            Uri videoUri = Uri.parse(file.url);

            EpisodeModel.mVideoView.setMediaController(mediaController);
            EpisodeModel.mVideoView.setVideoURI(videoUri);
            mediaController.setAnchorView(EpisodeModel.mVideoView);

            mVideoView.requestFocus();
            mVideoView.setPlayPauseListener(new CustomVideoView.PlayPauseListener() {
              @Override
              public void onPlay() {
                Log.i("onPlay", "Play!");
              }

              @Override
              public void onPause() {
                Log.i("onPause", "Pause!");
              }
            });

            // Прилогаем обработчик окончания видео
            mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
              @Override
              public void onCompletion(MediaPlayer mp) {
                if (episodesList != null) {
                  // Advances from the id given at construction; after the last episode,
                  // getNextEpisode wraps around to the first one.
                  SeasonEpisodes nextEpisode = getNextEpisode(episodesList, id);

                  if (nextEpisode != null) {
                    // Opens the next episode with its href under the "episodeLink" extra.
                    Intent episodeIntent = new Intent(rootView, EpisodeActivity.class);
                    episodeIntent.putExtra("episodeLink", nextEpisode.getHref());
                    rootView.startActivity(episodeIntent);
                  }
                }
              }
            });

            // При загрузчике видео
            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
              @Override
              public void onPrepared(MediaPlayer mp) {
                // On every video size change, the controller is attached and anchored to the video
                // view again.
                mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                  @Override
                  public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    mVideoView.setMediaController(mediaController);
                    mediaController.setAnchorView(mVideoView);
                  }
                });
              }
            });
          } catch (Exception e) {
            e.printStackTrace();
          }
        } else {
          // Generate exception
          throw new JSONException("URL видео пуст");
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Returns the episode after the one whose id equals value. If value is the last episode it
   * returns the first; if no id matches it returns the last element; for an empty list it returns
   * null. Example with ids 5, 7, 9: value 7 gives 9, value 9 gives 5, value 4 gives 9.
   */
  public static SeasonEpisodes getNextEpisode(List<SeasonEpisodes> list, int value) {
    SeasonEpisodes firstEpisode  = null,
                   nextEpisode   = null;
    Boolean         isFirst       = false;

    // Устанавливаем итератор
    ListIterator<SeasonEpisodes> episode = list.listIterator();

    while (episode.hasNext()) {
      SeasonEpisodes episodeModel = null;

      // Если это первый эпизод в списке
      if (!episode.hasPrevious()) {
        // hasPrevious is false only before the first next(), so firstEpisode captures the head of
        // the list for wrapping.
        isFirst = true;
      }

      // Если есть следующий эпизод
      if (episode.hasNext()) {
        // И двинемся на шаг вперед
        episodeModel = episode.next();
      }

      // Это первый эпизод
      if (isFirst) {
        isFirst = false;
        firstEpisode = episodeModel;
      }

      // Null entries are still recorded here but are skipped when matching ids.
      nextEpisode = episodeModel;

      // Если элемент пустой, переходим на следующую интерацию
      if (episodeModel == null) {
        continue;
      }

      // Текущий эпизод
      int id = episodeModel.getId();

      // Если текущий эпизод не тот, на котором мы находимся, то ищем дальше
      if (id != value) {
        continue;
      }

      // Проверяем есть ли следующий эпизод
      if (episode.hasNext()) {
        nextEpisode = episode.next();
      } else {
        nextEpisode = firstEpisode;
      }

      // Прерываем цикл, так как все сделали
      break;
    }

    return nextEpisode;
  }

  /**
   * Expected to hold SeasonEpisodes, since completion passes it to getNextEpisode.
   */
  public void setSeasonEpisodes(List episodesList) {
    this.episodesList = episodesList;
  }
}
