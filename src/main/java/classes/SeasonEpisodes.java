package classes;

import java.io.Serializable;

/**
 * One episode link of a season. Gson fills it from the navigation JSON; the show page gives only
 * the title and link, and the id then stays 0.
 */
public class SeasonEpisodes implements Serializable {
  protected int    id;
  protected String title,
                   href;

  public SeasonEpisodes(String title, String href) {
    this.title = title;
    this.href  = href;
  }

  public int getId() {
    return id;
  }

  public String getTitle() {
    return title;
  }

  public String getHref() {
    return href;
  }
}
