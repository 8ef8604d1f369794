/*
 * Serializable link entry with a title, a URL and an HD flag. The two-argument constructor, used
 * for categories, leaves isHD false; news items pass the scraped flag.
 */
package models;

import java.io.Serializable;
import java.util.List;

public class CategoryModel implements Serializable  {
  protected String title;
  protected String url;
  protected Boolean isHD = false;
  private List<SerialModel> list;

  public CategoryModel(String title,String url) {
    this.title = title;
    this.url = url;
  }

  public CategoryModel(String title,String url,Boolean isHD) {
    this.title = title;
    this.url = url;
    this.isHD = isHD;
  }

  public String getTitle() {
    return title;
  }

  public String getUrl() {
    return url;
  }

  public Boolean getIsHD() {
    return isHD;
  }
}
