/*
 * Subscription id with a status parsed from text. Boolean.valueOf gives true only for "true" in
 * any case, and false for null or anything else.
 */
package models;

public class SubscribeModel {
  protected String  id;
  protected Boolean status;

  public SubscribeModel(String id, String status)  {
    this.id     = id;
    this.status = Boolean.valueOf(status);
  }

  public Boolean getStatus() {
    return status;
  }

  public String getId() {
    return id;
  }

  public void setStatus(Boolean status) {
    this.status = status;
  }
}
