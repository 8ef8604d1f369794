package classes;

/**
 * One video file of an episode, filled by Gson from the episode JSON.
 */
public class EpisodeFile {
  public String url;
}
