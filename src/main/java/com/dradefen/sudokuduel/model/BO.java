package com.dradefen.sudokuduel.model;

/**
 * Base of the business objects: the id that they share.
 */
public class BO {
  protected long mId;

  public long getId(){
    return mId;
  }

  public void setId(long id){
    mId = id;
  }
}
