package models;

import java.io.Serializable;

/**
 * One slide of the pro version screen: resource ids of its image, title and description.
 */
public class SliderItemModel implements Serializable {
  protected int image, title, description;

  public SliderItemModel(int image, int title, int description) {
    this.image       = image;
    this.title       = title;
    this.description = description;
  }

  public int getImage() {
    return image;
  }

  public int getTitle() {
    return title;
  }

  public int getDescription() {
    return description;
  }
}
