package in.miberel.radagast.nav_drawer;

import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;

/**
 * One row of the navigation drawer. The intent name is the hidden id its click is matched on.
 */
public class DrawerRowData {

  private String title;

  private String intentName;

  @DrawableRes
  private int iconId;

  @ColorRes
  private int colorId;

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getIntentName() {
    return intentName;
  }

  public void setIntentName(String intentName) {
    this.intentName = intentName;
  }

  @DrawableRes
  public int getIconId() {
    return iconId;
  }

  public void setIconId(@DrawableRes int iconId) {
    this.iconId = iconId;
  }

  public void setColorId(@ColorRes int colorId) {
    this.colorId = colorId;
  }
}
