/*
 * Wraps a PictureDTO together with the Bitmap decoded from its string form.
 */
package com.dradefen.sudokuduel.model;

import android.graphics.Bitmap;

import com.dradefen.sudokuduel.utilities.util.PictUtil;
import com.dradefen.sudokuduelmodel.dto.PictureDTO;

public class BOPicture extends BO {
  private PictureDTO mPicture;
  private Bitmap mBitmap;

  public BOPicture(){
  }
  
  public Bitmap getBitmap(){
    return mBitmap;
  }
  
  /**
   * Decodes on every set so the bitmap matches the DTO; before the first call, getBitmap returns
   * null.
   */
  public void setPicture(PictureDTO pictureDTO){
    mPicture = pictureDTO;
    mBitmap = PictUtil.getBitmapFromString(mPicture.getBitmap());
  }
  public PictureDTO getPicture(){
    return mPicture;
  }
}
