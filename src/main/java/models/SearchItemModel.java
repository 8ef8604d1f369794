/*
 * Plain holder for a search result's title and url, both null until set.
 */
package models;

public class SearchItemModel {
  public String title   = null;
  public String url     = null;
}
