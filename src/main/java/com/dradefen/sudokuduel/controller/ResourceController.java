/*
 * Loads the app's piece and note drawables, board bitmaps, typefaces and score font size once from
 * the application context, and hands them out to the views. Piece images are stored by a string
 * key made of number and score. Note and board-piece images are held in lists indexed by number
 * minus one. All loading happens in the private constructor, so the first getInstance call pays
 * the cost and later calls reuse the same objects. If the application context is null at that
 * moment, the bitmap and typeface fields stay null and the piece maps and note lists stay empty.
 */
package com.dradefen.sudokuduel.controller;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;

import com.dradefen.sudokuduel.R;
import com.dradefen.sudokuduel.activity.SudokuDuelApplication;
import com.dradefen.sudokuduel.model.BOPiece;
import com.dradefen.sudokuduel.utilities.util.ActivityUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class ResourceController {

    /**
     * Keyed by piece number followed by score, for example "35"; filled by loadSelectedPieces.
     */
    private HashMap<String, BitmapDrawable> mSelectedPieces;
    private HashMap<String, BitmapDrawable> mUnselectedPieces;
    private ArrayList<BitmapDrawable> mSelectedNotes;
    private ArrayList<BitmapDrawable> mUnselectedNotes;
    private ArrayList<BitmapDrawable> mBoardPieces;
    private Bitmap mBoard;
    private Bitmap mPressed;
    private Bitmap mPressedError;
    private Bitmap mIWin;
    private Bitmap mDraw;
    private Bitmap mILoose;
    private Typeface mTypefaceRegular;
    private Typeface mTypefaceBoard;
    /**
     * Resolved with getDimensionPixelSize, so the value is already in pixels for the current
     * screen density.
     */
    private int mPieceScoreFontSize;

    private static ResourceController _instance;


    public static ResourceController getInstance() {
        if (_instance == null) {
            _instance = new ResourceController();
        }
        return _instance;
    }

    private ResourceController() {
        mSelectedPieces = new HashMap<String, BitmapDrawable>();
        mUnselectedPieces = new HashMap<String, BitmapDrawable>();
        mSelectedNotes = new ArrayList<BitmapDrawable>();
        mUnselectedNotes = new ArrayList<BitmapDrawable>();
        // Loading happens inside the constructor, so SudokuDuelApplication must already return its
        // app before the first getInstance call.
        loadResources(SudokuDuelApplication.getApp());
    }

    private void loadResources(Context context) {
        // With a null context every load step is skipped, and the collections created above remain
        // empty.
        if (context != null) {
            loadSelectedPieces(context);
            loadUnselectedPieces(context);
            loadSelectedNotes(context);
            loadUnselectedNotes(context);
            loadBoardPieces(context);
            loadElements(context);
        }
    }

    private void loadElements(Context context) {
        Resources resources = context.getResources();
        mBoard = BitmapFactory.decodeResource(resources, R.drawable.board);
        mPressed = BitmapFactory.decodeResource(resources, R.drawable.pressed);
        mPressedError = BitmapFactory.decodeResource(resources, R.drawable.pressederror);
        mIWin = BitmapFactory.decodeResource(resources, R.drawable.boardresultwin);
        mDraw = BitmapFactory.decodeResource(resources, R.drawable.boardresultdraw);
        mILoose = BitmapFactory.decodeResource(resources, R.drawable.boardresultloose);
        // Both typefaces are read from the assets folder by file name.
        mTypefaceRegular = Typeface.createFromAsset(resources.getAssets(), "AxureHandwriting.ttf");
        mTypefaceBoard = Typeface.createFromAsset(resources.getAssets(), "Roboto-Regular.ttf");
        // The handwriting typeface is also registered as ActivityUtil's current typeface.
        ActivityUtil.setCurrentTypeface(mTypefaceRegular);
        mPieceScoreFontSize = resources.getDimensionPixelSize(R.dimen.ScoreFontSize);
    }

    public int getPieceScoreFontSize() {
        return mPieceScoreFontSize;
    }

    public Bitmap getBoard() {
        return mBoard;
    }

    public Bitmap getPressed() {
        return mPressed;
    }

    public Bitmap getPressedError() {
        return mPressedError;
    }

    public Bitmap getIWin() {
        return mIWin;
    }

    public Bitmap getDraw() {
        return mDraw;
    }

    public Bitmap getILoose() {
        return mILoose;
    }

    // SELECTED PIECES
    /////////////////////////////////////////////////////////////////////
    private void loadSelectedPieces(Context context) {
        // Builds 54 drawables, one for each number 1 to 9 paired with each score 0 to 5, looked up
        // by resource names such as piece35selected.
        int pictureId;
        Resources resources = context.getResources();
        for(int i = 1; i < 10; i++) {
            for(int j = 0; j < 6; j++) {
                pictureId =
                    resources.getIdentifier("piece" + i + j + "selected", "drawable", DataController.APP_PACKAGENAME);
                Bitmap bitmap = BitmapFactory.decodeResource(resources, pictureId);
                BitmapDrawable drawable = new BitmapDrawable(SudokuDuelApplication.getApp().getResources(), bitmap);
                // The leading empty string forces string concatenation; without it, i + j would be
                // added as integers, so 3 and 5 would give 8 instead of "35".
                String key = "" + i + j;
                mSelectedPieces.put(key, drawable);
            }
        }
    }

    /**
     * Rebuilds the same key from the piece, so only numbers 1 to 9 with scores 0 to 5 find an
     * image; any other pair gets null from the map.
     */
    public BitmapDrawable getSelectedPiece(BOPiece piece) {
        String key = "" + piece.getNumber() + piece.getScore();
        return mSelectedPieces.get(key);
    }


    // UNSELECTED PIECES
    /////////////////////////////////////////////////////////////////////
    private void loadUnselectedPieces(Context context) {
        // Loads the same 54 number and score pairs as the selected set, using names such as
        // piece35 without the selected suffix.
        int pictureId;
        Resources resources = context.getResources();
        for(int i = 1; i < 10; i++) {
            for(int j = 0; j < 6; j++) {
                pictureId =
                        resources.getIdentifier("piece" + i + j, "drawable", DataController.APP_PACKAGENAME);
                Bitmap bitmap = BitmapFactory.decodeResource(resources, pictureId);
                BitmapDrawable drawable = new BitmapDrawable(SudokuDuelApplication.getApp().getResources(), bitmap);
                String key = "" + i + j;
                mUnselectedPieces.put(key, drawable);
            }
        }
    }

    public BitmapDrawable getUnselectedPiece(BOPiece piece) {
        String key = "" + piece.getNumber() + piece.getScore();
        return mUnselectedPieces.get(key);
    }

    // SELECTED NOTES
    /////////////////////////////////////////////////////////////////////
    private void loadSelectedNotes(Context context) {
        int pictureId;
        Resources resources = context.getResources();
        // Nine note images, notesup1 to notesup9, added in order so that index 0 holds number 1.
        for(int i = 1; i < 10; i++) {
            pictureId =
                    resources.getIdentifier("notesup" + i, "drawable", DataController.APP_PACKAGENAME);
            Bitmap bitmap = BitmapFactory.decodeResource(resources, pictureId);
            BitmapDrawable drawable = new BitmapDrawable(SudokuDuelApplication.getApp().getResources(), bitmap);
            mSelectedNotes.add(drawable);
        }
    }

    public BitmapDrawable getSelectedNote(int number) {
        // A number beyond the list size, such as 10 with nine images loaded, returns null instead
        // of throwing.
        if (mSelectedNotes.size() > number - 1) {
            return mSelectedNotes.get(number - 1);
        }
        return null;
    }

    // UNSELECTED NOTES
    /////////////////////////////////////////////////////////////////////
    private void loadUnselectedNotes(Context context) {
        int pictureId;
        Resources resources = context.getResources();
        // Same layout as the selected notes, loaded from notesdown1 to notesdown9.
        for(int i = 1; i < 10; i++) {
            pictureId =
                    resources.getIdentifier("notesdown" + i, "drawable", DataController.APP_PACKAGENAME);
            Bitmap bitmap = BitmapFactory.decodeResource(resources, pictureId);
            BitmapDrawable drawable = new BitmapDrawable(SudokuDuelApplication.getApp().getResources(), bitmap);
            mUnselectedNotes.add(drawable);
        }
    }

    public BitmapDrawable getUnselectedNote(int number) {
        if (mUnselectedNotes.size() > number - 1) {
            return mUnselectedNotes.get(number - 1);
        }
        return null;
    }

    // BOARD PIECES
    /////////////////////////////////////////////////////////////////////
    private void loadBoardPieces(Context context) {
        int pictureId;
        Resources resources = context.getResources();
        // Unlike the other collections, this list is created here, so it exists only after loading
        // has run.
        mBoardPieces = new ArrayList<BitmapDrawable>();
        for(int i = 1; i < 10; i++) {
            pictureId =
                    resources.getIdentifier("piece" + i + "board", "drawable", DataController.APP_PACKAGENAME);
            Bitmap bitmap = BitmapFactory.decodeResource(resources, pictureId);
            BitmapDrawable drawable = new BitmapDrawable(SudokuDuelApplication.getApp().getResources(), bitmap);
            mBoardPieces.add(drawable);
        }
    }

    /**
     * Number n maps to index n - 1, so 1 returns the image loaded from piece1board.
     */
    public BitmapDrawable getBoardPiece(int number) {
        return mBoardPieces.get(number - 1);
    }


    public Typeface getTypefaceRegular() {
        return mTypefaceRegular;
    }

    public Typeface getTypefaceBoard() {
        return mTypefaceBoard;
    }

    /**
     * Optional words are joined around the level text; for example, "Now", 3 and null give "Now "
     * + PlayingAtLevel text + " 3.", with no trailing word.
     */
    public String getLevelString(String firstWd, int level, String lastWd) {
        String string = "";
        if (firstWd != null) {
            string = firstWd + " ";
        }
        string += SudokuDuelApplication.getApp().getResources().getString(R.string.PlayingAtLevel) + " " + level + ".";
        if (lastWd != null) {
            string += " " + lastWd;
        }
        return string;
    }
}
