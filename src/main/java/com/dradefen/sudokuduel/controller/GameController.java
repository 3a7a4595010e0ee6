/*
 * Coordinates play for the game currently open. It holds the selected game and its activity,
 * passes each move to that game model, and for games against a remote person sends the resulting
 * game state to the server through the caller's listener. For computer opponents it also picks and
 * plays the phone's move, aiming at bonus cells when the local player leads. setCurrentGame and
 * setGameActivity must be called before any move method, because each of those methods
 * dereferences these fields.
 */
package com.dradefen.sudokuduel.controller;

import com.dradefen.sudokuduel.activity.GameActivity;
import com.dradefen.sudokuduel.model.BOCell;
import com.dradefen.sudokuduel.model.BOGame;
import com.dradefen.sudokuduel.model.BOPiece;
import com.dradefen.sudokuduel.server.GameMoveServerController;
import com.dradefen.sudokuduel.server.GameResignServerController;
import com.dradefen.sudokuduel.server.ServerDataUpdatedListener;

import java.util.ArrayList;

public class GameController {

    /**
     * Single shared instance, created on the first getInstance call and reused afterwards.
     */
    private static GameController _instance;
    private DataController mDataController = DataController.getInstance();

    private GameActivity mGameActivity;
    private BOGame mCurrentGame;
    private String mLastChatText;

    private boolean mNewInvitationMet;


    public static GameController getInstance() {
        if (_instance == null) {
            _instance = new GameController();
        }
        return _instance;
    }

    private GameController() {
    }

    public ArrayList<BOGame> getGames() {
        return mDataController.getGames();
    }

    public ArrayList<BOGame> getGames(BOGame.eGameState gameState) {
        return mDataController.getGames(gameState);
    }

    public BOGame getCurrentGame() {
        return mCurrentGame;
    }

    public void setCurrentGame(BOGame currentGame) {
        this.mCurrentGame = currentGame;
    }

    public GameActivity getGameActivity() {
        return mGameActivity;
    }

    public void setGameActivity(GameActivity gameActivity) {
        this.mGameActivity = gameActivity;
    }

    /**
     * Undoes the pending move in the model, then rebuilds the view's pieces before redrawing, so
     * the redraw shows the restored positions.
     */
    public void unplay() {
        mCurrentGame.unplay();
        mGameActivity.getGameView().setupPieces();
        mGameActivity.updateGameView();
    }

    /**
     * Plays the given cell automatically, then uploads the whole game DTO only when the opponent
     * is not the computer; solo games stay local.
     */
    public void autoplay(final ServerDataUpdatedListener listener, BOCell cell) {
        mCurrentGame.autoplay(cell);
        if (! mCurrentGame.getOpponnent().isComputer()) {
            new GameMoveServerController(listener, mCurrentGame.getGameDTO()).execute();
        }
    }

    public void play(final ServerDataUpdatedListener listener) {
        mCurrentGame.play();
        if (! mCurrentGame.getOpponnent().isComputer()) {
            new GameMoveServerController(listener, mCurrentGame.getGameDTO()).execute();
        }
    }

    /**
     * Records a pass in the model and uploads the game state when the opponent is human.
     */
    public void pass(final ServerDataUpdatedListener listener) {
        mCurrentGame.pass();
        if (mCurrentGame.getOpponnent().isHuman()) {
            new GameMoveServerController(listener, mCurrentGame.getGameDTO()).execute();
        }
    }

    public void swap(final ServerDataUpdatedListener listener, ArrayList<BOPiece> piecesToSwap) {
        mCurrentGame.swap(piecesToSwap);
        if (mCurrentGame.getOpponnent().isHuman()) {
            new GameMoveServerController(listener, mCurrentGame.getGameDTO()).execute();
        }
    }

    /**
     * The resignation is applied to the model first, so the DTO sent to the server already carries
     * it.
     */
    public void resign(final ServerDataUpdatedListener listener) {
        mCurrentGame.resign();
        if (mCurrentGame.getOpponnent().isHuman()) {
            new GameResignServerController(listener, mCurrentGame.getGameDTO()).execute();
        } else {
            DataController.getInstance().removeGame(mCurrentGame); // Remove Solo games from view
        }

    }

    /**
     * Scans all 81 cells and keeps the open ones that carry a bonus point above zero.
     */
    public ArrayList<BOCell> makeBonusMove() {
        ArrayList<BOCell> moves = new ArrayList<BOCell>();
        for (int i = 0; i < 9; i++ ) {
            for (int j = 0; j < 9; j++) {
                BOCell cell = mCurrentGame.getBoard().getCell(j, i);
                // A cell counts as open if it is empty or holds a piece whose owner type is
                // MePutOnBoard; makeOpponentMove lifts such a piece off before placing the
                // opponent's.
                if (
                        cell.getPiece() == null || cell.getPiece().getOwnerType() == BOPiece.eOwnerType.MePutOnBoard) {
                    if (mCurrentGame.getBoard().getCell(j, i).getBonusPoint() > 0) {
                        moves.add(cell);
                    }
                }
            }
        }
        if (moves.size() == 0) {
            return makeRandomOpponentMove(); // Iterate board if no more bonusgoals
        } else {
            return moves;
        }
    }

    /**
     * Returns every open cell, using the same test as makeBonusMove; the list is empty only when
     * every cell holds a piece of another owner type.
     */
    public ArrayList<BOCell> makeRandomOpponentMove() {
        ArrayList<BOCell> moves = new ArrayList<BOCell>();
        for (int i = 0; i < 9; i++ ) {
            for (int j = 0; j < 9; j++) {
                BOCell cell = mCurrentGame.getBoard().getCell(j, i);
                if (
                        cell.getPiece() == null || cell.getPiece().getOwnerType() == BOPiece.eOwnerType.MePutOnBoard) {
                    moves.add(cell);
                }
            }
        }
        return moves;
    }

    /**
     * A local piece on the target cell is removed from the board and the view's selection is
     * cleared before the model places the opponent's piece.
     */
    public void makeOpponentMove(BOCell cell, BOPiece piece) {
        BOPiece myPiece = cell.getPiece();
        if (myPiece != null) {
            myPiece.removeFromBoard();
            mGameActivity.getGameView().clearSelectedGO();
        }
        mCurrentGame.makeOpponentMove(cell, piece);
    }

    public void recieveCommands() {
    }

    public boolean sendCommands() {
        return true;
    }

    public void phonePlay() {
        ArrayList<BOCell> moves;
        // Only a strict lead sends the phone after bonus cells; for example, 12 against 9 gives 3
        // > 0, while a tie or deficit picks from any open cell.
        if ( (mCurrentGame.getMe().getScore() - mCurrentGame.getOpponnent().getScore()) > 0) {
            moves = makeBonusMove();
        } else {
            moves = makeRandomOpponentMove();
        }
        // No move is made when no cell is open.
        if (moves.size() > 0) {
            // Math.random() is below 1, so the index stays within 0 to size - 1; with 5 moves,
            // 0.99 gives 4.95, which is cast to 4.
            BOCell move = moves.get( (int) (Math.random() * moves.size()));
            // The opponent piece carries the cell's solution number, so the phone always places
            // the correct value.
            BOPiece newOpponentPiece =
                    mDataController.getNewOpponentPiece(move.getSolution().getNumber());
            makeOpponentMove(move, newOpponentPiece);
            // Notes related to the played cell are cleared through the game held by the view.
            mGameActivity.getGameView().getGame().clearRelatedNotes(move);
        }
    }

    /**
     * In solo games the turn passes straight back to the local player; in any other state nothing
     * changes.
     */
    public void soloPlay() {
        if (mCurrentGame.getState() == BOGame.eGameState.TheirTurn) {
            mCurrentGame.setMyTurn();
        }
    }

    public boolean isNewInvitationMet() {
        return mNewInvitationMet;
    }

    public void setNewInvitationMet(boolean newInvitationMet) {
        this.mNewInvitationMet = newInvitationMet;
    }

    public String getLastChatText() {
        return mLastChatText;
    }

    public void setLastChatText(String lastChatText) {
        this.mLastChatText = lastChatText;
    }

}
