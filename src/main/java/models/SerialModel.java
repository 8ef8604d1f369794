/*
 * Serializable show entry with an optional numeric id, a title, a page URL and a poster source.
 * Constructors without an id leave it at 0, and the title-only one leaves url and imageSrc null.
 */
package models;

import java.io.Serializable;
import java.util.List;

public class SerialModel implements Serializable {
  protected int    id    = 0;
  protected String title,
                   url,
                   imageSrc;

  private List<SerialModel> list;

  public SerialModel(int id, String title, String url, String imgSrc) {
    this.id       = id;
    this.title    = title;
    this.url      = url;
    this.imageSrc = imgSrc;
  }

  public  SerialModel(String title) {
    this.title = title;
  }

  public SerialModel(String title, String url, String imgSrc) {
    this.title    = title;
    this.url      = url;
    this.imageSrc = imgSrc;
  }

  public int getId() {
    return id;
  }

  public String getTitle() {
    return title;
  }

  public String getUrl() {
    return url;
  }

  public String getImageSrc() {
    return imageSrc;
  }

  /**
   * Example: id 3, title A, url /a and image p.jpg give "ID:3, Title:A, Url:/a, imageSrc:p.jpg".
   * With id 0 the ID part is left out, and unset fields print as null.
   */
  @Override
  public String toString() {
    String SerialString = "";
    int id              = getId();
    String title        = getTitle();
    String url          = getUrl();
    String imageSrc     = getImageSrc();

    if (getId() > 0) {
      SerialString += ("ID:" + id + ", ");
    }

    SerialString += ("Title:" + title + ", Url:" + url + ", imageSrc:" + imageSrc);
    return SerialString;
  }
}
