/*
 * Draws a Sudoku duel board through a GOGame object, turns touches into cell and number selection,
 * and animates number pieces flying onto or off the board before that selection is applied. Touch
 * down and move only preselect the object under the finger. The release decides, from that object
 * and the cell selected at touch down, whether to animate a piece toward the board, back from it,
 * or select at once. While an animation runs, mAnimationType blocks touches, and onAnimationEnd
 * applies the deferred selection and clears it. Outside edit mode, setGameActivity must be called
 * before measuring, because the height and the helper image views come from the activity.
 */
package com.dradefen.sudokuduel.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dradefen.sudokuduel.R;
import com.dradefen.sudokuduel.activity.GameActivity;
import com.dradefen.sudokuduel.controller.DataController;
import com.dradefen.sudokuduel.controller.GameController;
import com.dradefen.sudokuduel.controller.ResourceController;
import com.dradefen.sudokuduel.model.BOCell;
import com.dradefen.sudokuduel.model.BOPiece;
import com.dradefen.sudokuduel.utilities.util.ActivityUtil;
import com.dradefen.sudokuduel.utilities.util.PaintUtil;

public class GameView extends View implements Animation.AnimationListener {

	//Members
	private GameActivity mGameActivity;
	/**
	 * Size last passed to mGame.setupMeassurements; a zero width makes onDraw redo the layout
	 * itself.
	 */
	private int mUsedWidth, mUsedHeight;
	private float mPosX = 0, mPosY = 0;
	/**
	 * Game object under the finger. It is drawn highlighted and kept through a piece animation so
	 * that onAnimationEnd can select it.
	 */
	private GO mCurrentObject;
	/**
	 * Cell that was selected when the current touch began; releasing on it again deselects it or
	 * clears its piece.
	 */
	private GOCell mLastSelectedCell;
	private GOCell mAnimationCell;
	private GOPiece mAnimationPiece;
	/**
	 * Built from the controller's current game when the view is constructed; in edit mode
	 * measuring replaces it with an editor game.
	 */
	private GOGame mGame = new GOGame(GameController.getInstance().getCurrentGame());
	private eAnimationType mAnimationType = eAnimationType.None;
	private DrawType mDrawType;
	/**
	 * Only changed in onAnimationEnd: the score animation replays while this is negative, and it
	 * is reset to zero when the score is hidden.
	 */
	private int mAnimationCount;
	
	//Constructor
	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GOGame getGame(){
		return mGame;
	}

	//Measure
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setupMeassurements(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Outside edit mode the width follows the measure spec but the height comes from the activity,
	 * not from the spec.
	 */
	private void setupMeassurements(int widthMeasureSpec, int heightMeasureSpec){
		int width;
		int height;
		if (isInEditMode()) {
			mGame = new GOGame(DataController.getInstance().makeEditorGame());
			width = MeasureSpec.getSize(widthMeasureSpec);
			height = MeasureSpec.getSize(heightMeasureSpec);
			setMeasuredDimension(width, height);
			mGame.setupMeassurements(this, width, height);
		}else{
			width = MeasureSpec.getSize(widthMeasureSpec);
			height = mGameActivity.getGameHeight();
			setMeasuredDimension(width, height);
		}
		
		// The game layout is rebuilt only when the size changed and the height is positive, so
		// repeated measure passes with the same size do no work.
		if ((mUsedWidth != width || mUsedHeight != height) && height > 0) {
			mGame.setupMeassurements(this, width, height);
			mUsedWidth = width;
			mUsedHeight = height;
			setupBottomImage();
		}
	}

	private void setupBottomImage() {
		// Space left below the board: height plus 20, minus the view width, minus the board's top
		// offset. For example, height 1200, width 720 and top 100 give 1200 + 20 - 720 - 100 =
		// 400.
		int diff = (mUsedHeight + 20 - mUsedWidth - (int) mGame.getBoard().getBoardRect().top);
		android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, diff);
		params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		// The bottom image is resized only when more than 80 pixels remain; otherwise its layout
		// stays as it was.
		if (!isInEditMode() && diff > 80) {
			mGameActivity.findViewById(R.id.gamebottomimage).setLayoutParams(params);
		}
	}
	
	public void setupPieces(){
		mGame.setupPieces(this);
	}
	
	//Draw
	@Override
	public void onDraw(Canvas canvas) {
		if (!isInEditMode()) {
			// Fallback for when no size has been stored yet: take the current width and the
			// activity's game height.
			if (mUsedWidth == 0 || (mUsedHeight == 0 && mGameActivity != null)) {
				mUsedWidth = getWidth();
				mUsedHeight = mGameActivity.getGameHeight();
				mGame.setupMeassurements(this, mUsedWidth, mUsedHeight);
				setupBottomImage();
			}
			mGame.draw(canvas);
			mGame.draw2(canvas);
			// The highlight is drawn after both game layers so it appears over them.
			if (mCurrentObject != null){
				mCurrentObject.drawHighligted(canvas);
			}
			mGame.drawTest(canvas);
		}
	}
	
	//Events
	@Override
	public boolean onTouchEvent(MotionEvent event){
		
		// Every touch is swallowed while a piece or score animation runs, so the selection cannot
		// change under the animation.
		if (mAnimationType != eAnimationType.None)return true;
		
		switch (event.getAction() & MotionEvent.ACTION_MASK){
			case MotionEvent.ACTION_DOWN:
				// Read before the preselection below changes the game's selected cell.
				mLastSelectedCell = mGame.getSelectedCell();
				// falls through to update the preselection
			case MotionEvent.ACTION_MOVE:
				mPosX = event.getX();
				mPosY = event.getY();
				mCurrentObject = mGame.selectCurrentGO(mPosX, mPosY);
				setPreselectedGO(mCurrentObject);
				invalidate();
	            break;
			// Up, cancel and pointer-up all finish the gesture as a release at the event position.
			case MotionEvent.ACTION_UP:
				handleUpEvent(event);
				return true;
			case MotionEvent.ACTION_CANCEL:
				handleUpEvent(event);
				return true;
			case MotionEvent.ACTION_POINTER_UP:
				handleUpEvent(event);
	            break;
		} 
		return true;
	}

	/**
	 * Picks the DrawType from what lies under the release point. On a cell holding my placed
	 * piece, the same cell outside notes mode gives removePieceFromBoard2. Any other cell with a
	 * preselected piece gives movePieceToBoard2. A number already on the selected cell gives
	 * removePieceFromBoard. A free number with a previous cell whose piece isn't MePlayed gives
	 * movePieceToBoard. Everything else stays none and selects directly.
	 */
	private void handleUpEvent(MotionEvent event) {
		mDrawType = DrawType.none;
		mAnimationCell = null;
		mAnimationPiece = null;
		mPosX = event.getX();
		mPosY = event.getY();
		mCurrentObject = mGame.selectCurrentGO(mPosX, mPosY);
		if (mCurrentObject instanceof GOCell){
			mAnimationCell = (GOCell) mCurrentObject;
			BOPiece piece = mAnimationCell.getCell().getPiece();
			if (piece != null && piece.getOwnerType().equals(BOPiece.eOwnerType.MePutOnBoard)){
				mAnimationPiece = mGame.getMePutOnBoardPiece();
				if (mAnimationCell == mLastSelectedCell && !mGame.getGame().isNotesMode()){
					mDrawType = DrawType.removePieceFromBoard2;
				}else{
					mDrawType = DrawType.none;
				}
			}else{
				mAnimationPiece = mGame.getPreselectedPiece();
				if (mAnimationPiece != null){
					mDrawType = DrawType.movePieceToBoard2;
				}
			}
		}else if (mCurrentObject instanceof GONumber){
			mAnimationPiece = (GOPiece)mCurrentObject;
			if (mAnimationPiece.getPiece().getCell() != null){
				BOCell cell = mAnimationPiece.getPiece().getCell();
				if (mGame.getSelectedCell() != null && cell == mGame.getSelectedCell().getCell()){
					mAnimationCell = mLastSelectedCell;
					mDrawType = DrawType.removePieceFromBoard;
				}
			} else if (mLastSelectedCell != null) {
				BOPiece piece = mLastSelectedCell.getCell().getPiece();
				if (piece == null || piece.getOwnerType() != BOPiece.eOwnerType.MePlayed){
					mAnimationCell = mLastSelectedCell;
					mDrawType = DrawType.movePieceToBoard;
				}
			}
		}
		doanimation();
	}
	
	/**
	 * Only movePieceToBoard changes state before animating: it selects the target cell and marks
	 * the piece MePreselected. With none, the selection is applied at once without animation.
	 */
	private void doanimation() {
		if (mDrawType == DrawType.movePieceToBoard){
			mGame.getBoard().setSelectedCell(mAnimationCell);
			mAnimationPiece.getPiece().setOwnerType(BOPiece.eOwnerType.MePreselected);
			this.invalidate();
			showPieceAnimation(true);
		}else if (mDrawType == DrawType.movePieceToBoard2){
			showPieceAnimation(true);
		}else if (mDrawType == DrawType.removePieceFromBoard){
			showPieceAnimation(false);
		}else if (mDrawType == DrawType.removePieceFromBoard2){
			showPieceAnimation(false);
		}else{
			setSelectedGO(mCurrentObject);
			mCurrentObject = null;
			this.invalidate();
		}
	}
	
	/**
	 * Reads mCurrentObject rather than the argument. Only cells are preselected, and only when
	 * they are empty or hold a piece that is selectable on the board.
	 */
	private void setPreselectedGO(GO go){
		if (mCurrentObject instanceof GOCell){
			GOCell cell = ((GOCell)mCurrentObject);
			BOPiece piece = cell.getCell().getPiece();  
			if (piece == null || piece.isSelectableOnBoard()){
				mGame.setSelectedCell(cell, false);
			}
		}
	}
	
	public void clearSelectedGO(){
		mGame.setSelectedCell(null, true);
	}
	
	/**
	 * Acts on mCurrentObject. A cell tap first removes error pieces. Tapping the cell selected at
	 * touch down clears its piece and deselects, but only outside notes mode. Any other cell is
	 * selected if it is empty or selectable, and otherwise the selection is cleared.
	 */
	public void setSelectedGO(GO go){
		if (mCurrentObject instanceof GOCell){
			mGame.getGame().removeErrorPieces();
			GOCell cell = ((GOCell)mCurrentObject);
			BOPiece piece = cell.getCell().getPiece();  
			if (cell == mLastSelectedCell){
				if (!mGame.getGame().isNotesMode()){
					if (cell.getCell().getPiece() != null){
						clearPiece();
					}
					mGame.setSelectedCell(null, true);
				}
			}else{	
				if (piece == null){
					mGame.setSelectedCell(cell, true);
				}else if (piece.isSelectableOnBoard()){
					mGame.setSelectedCell(cell, true);
				}else{
					mGame.setSelectedCell(null, true);
				}
			}
			mGameActivity.updateButtonsState();
		}else if (mCurrentObject instanceof GOPiece){
			mGame.setSelectedPiece((GOPiece)mCurrentObject);
			mGameActivity.updateButtonsState();
		}
	}
	
	public void clearPiece(){
		mGame.clearPiece();
	}

	//Members
	public GameActivity getGameActivity() {
		return mGameActivity;
	}

	public void setGameActivity(GameActivity gameActivity) {
		mGameActivity = gameActivity;
		mGame.setGameActivity(mGameActivity);
	}
	
	//Animation
	private void showPieceAnimation(boolean toBoard) {
		// Flies between the top-left corners of the piece rect and the cell rect.
		if (mAnimationCell != null && mAnimationPiece != null){
			showPieceAnimation(mAnimationPiece.getPiece().getNumber(), mAnimationPiece.getRect().left + 0, mAnimationCell.getRect().left + 0,
						mAnimationPiece.getRect().top + 0, mAnimationCell.getRect().top + 0, toBoard);
		}
	}

	private void showPieceAnimation(int number, float x1, float x2, float y1, float y2, boolean toBoard) {
		mAnimationType = eAnimationType.Piece;
		ImageView iv = (ImageView) mGameActivity.findViewById(R.id.pieceanimationview);
		iv.setImageDrawable(ResourceController.getInstance().getBoardPiece(number));
		// 300 ms plus half the straight distance in pixels; a 400-pixel jump takes 300 + 200 = 500
		// ms.
		long duration = (long) (300.0d + (Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2)) / 2.0d));
		AnimationSet animation = new AnimationSet(false);
		// 192 divided by the screen density in dpi, such as 0.5 at 384 dpi. Start and end scales
		// are equal, so the size stays constant during the flight.
		float scale = 192f / this.getResources().getDisplayMetrics().densityDpi;
		ScaleAnimation scaleAnimation = new ScaleAnimation(scale, scale, scale, scale);
		scaleAnimation.initialize(48, 48, this.getWidth(), this.getHeight());
		scaleAnimation.setDuration(duration);
		animation.addAnimation(scaleAnimation);

		TranslateAnimation translateAnimation;
		if (toBoard) {
			translateAnimation = new TranslateAnimation(x1, x2, y1, y2);
		} else {
			// Removal plays the same path in reverse, from the cell back to the piece.
			translateAnimation = new TranslateAnimation(x2, x1, y2, y1);
		}
		translateAnimation.setDuration(duration);
		translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		animation.addAnimation(translateAnimation);

		iv.startAnimation(animation);
		animation.setAnimationListener(this);
	}
	
	private Bitmap scoreBitmap(){
		// Square bitmap half the view width: a ring 20 pixels inside the edge, a disc 30 pixels
		// inside, and the last score centred in white.
		int w = getWidth() / 2;
		int h = w;
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(bmp);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.parseColor("#736d52"));
		canvas.drawCircle(w / 2, w / 2, (w / 2) - 20, paint);

		paint.setColor(Color.parseColor("#990a06"));
		canvas.drawCircle(w / 2, w / 2, (w / 2) - 20 - 10, paint);

		paint.setColor(Color.WHITE);
		paint.setTypeface(ResourceController.getInstance().getTypefaceRegular());
		paint.setTextSize(w / 3);
		paint.setTextScaleX(1);
		String txt = ""+mGame.getGame().getMe().getLastScore();
		Point point = PaintUtil.getCenterTextPoint(paint, txt, new RectF(0, 0, w, h));
		canvas.drawText(txt, point.x, point.y, paint);		
		
		return bmp;
	}
	
	public void showScoreAnimation(){
		// Set before starting so that onAnimationEnd takes the score branch.
		mAnimationType = eAnimationType.Score;
		
		ImageView iv = (ImageView) mGameActivity.findViewById(R.id.scoreanimationview);
		iv.setImageBitmap(scoreBitmap());
		AnimationSet animation = new AnimationSet(false);
		animation.setFillEnabled(true);
		
		ScaleAnimation scaleAnimation;
		scaleAnimation = new ScaleAnimation(0.1f, 1f, 0.1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(500);
		animation.addAnimation(scaleAnimation);
		
		iv.startAnimation(animation);
		animation.setAnimationListener(this);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The deferred selection is applied only after the flight ends, and touches are re-enabled
		// last.
		if (mAnimationType == eAnimationType.Piece)
		{
			ImageView iv = (ImageView) mGameActivity.findViewById(R.id.pieceanimationview);
			iv.setImageDrawable(null);
			setSelectedGO(mCurrentObject);
			mCurrentObject = null;
			this.invalidate();
			mAnimationType = eAnimationType.None;
		}else if (mAnimationType == eAnimationType.Score){
			if (mAnimationCount < 0){
				showScoreAnimation();
				mAnimationCount++;
			}else{
				// Pauses through ActivityUtil.sleep before hiding the score image.
				ActivityUtil.sleep(500);
				ImageView iv = (ImageView) mGameActivity.findViewById(R.id.scoreanimationview);
				iv.setImageDrawable(null);
				this.invalidate();
				mAnimationCount = 0;
				mGameActivity.showCommercial();
				// Touches are released only after the score is hidden and showCommercial has been
				// called.
				mAnimationType = eAnimationType.None;
			}
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}
	
	//Enums
	private static enum DrawType {
		/**
		 * The variants ending in 2 come from a cell tap and the others from a number tap.
		 */
		none, movePieceToBoard, movePieceToBoard2, removePieceFromBoard, removePieceFromBoard2
	}

	private enum eAnimationType {
		None, Piece, Score
	}
}
