package classes;

import java.util.ArrayList;

/**
 * One season of a show: its title and its episodes.
 */
public class SerialSeasons {
  protected String                    title;
  protected ArrayList<SeasonEpisodes> episodes;

  public SerialSeasons(String title, ArrayList<SeasonEpisodes> episodes) {
    this.title    = title;
    this.episodes = episodes;
  }

  public String getTitle() {
    return title;
  }

  public ArrayList<SeasonEpisodes> getEpisodes() {
    return episodes;
  }
}
