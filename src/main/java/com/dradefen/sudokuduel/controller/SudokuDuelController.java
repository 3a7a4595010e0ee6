/*
 * Acts as the entry point for the app's server requests and device setup. Each request method
 * builds a matching server controller with the caller's listener and starts it. The list, friend
 * and chat reads are first gated by isUpdateNeeded, which compares the client's last update time
 * with the server's last recorded action. The class also wraps string encryption and hashing,
 * registers the device for GCM push messages, and keeps the build number reported by the server.
 * Declining an invitation also edits DataController's local lists, and the picture and invitation
 * requests take the current user's id from DataController.
 */
package com.dradefen.sudokuduel.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.gcm.GCMRegistrar;
import com.dradefen.sudokuduel.R;
import com.dradefen.sudokuduel.model.BOGame;
import com.dradefen.sudokuduel.model.BOPlayer;
import com.dradefen.sudokuduel.server.AcceptInvitationServerController;
import com.dradefen.sudokuduel.server.ActionServerController;
import com.dradefen.sudokuduel.server.ChatItemServerController;
import com.dradefen.sudokuduel.server.ChatlistServerController;
import com.dradefen.sudokuduel.server.CreateInvitationServerController;
import com.dradefen.sudokuduel.server.DeclineInvitationServerController;
import com.dradefen.sudokuduel.server.DeviceGameServerController;
import com.dradefen.sudokuduel.server.DeviceUserGamesServerController;
import com.dradefen.sudokuduel.server.FriendsServerController;
import com.dradefen.sudokuduel.server.InvitationServerController;
import com.dradefen.sudokuduel.server.MyInvitationServerController;
import com.dradefen.sudokuduel.server.PictureLoadServerController;
import com.dradefen.sudokuduel.server.PictureSaveServerController;
import com.dradefen.sudokuduel.server.PuzzleServerController;
import com.dradefen.sudokuduel.server.ServerDataUpdatedListener;
import com.dradefen.sudokuduel.utilities.util.DateUtil;
import com.dradefen.sudokuduel.utilities.util.DialogUtil;
import com.dradefen.sudokuduel.utilities.util.EncryptUtil;
import com.dradefen.sudokuduel.utilities.util.HashUtil;
import com.dradefen.sudokuduel.utilities.util.PictUtil;
import com.dradefen.sudokuduel.utilities.util.ResourceUtil;
import com.dradefen.sudokuduelmodel.dto.ActionDTO;
import com.dradefen.sudokuduelmodel.dto.InvitationDTO;
import com.dradefen.sudokuduelmodel.dto.PictureDTO;

import java.util.Date;

public class SudokuDuelController {

    private static SudokuDuelController _instance;
    /**
     * Seed passed to EncryptUtil on every encryptString call.
     */
    private static String _EncryptionSeed = "ENCRYPTION_SEED_PLACEHOLDER";
    /**
     * Only stored and returned here; it is filled through setServerAppBuildNumber.
     */
    private int mServerAppBuildNumber;

    public static SudokuDuelController getInstance() {
        if (_instance == null) {
            _instance = new SudokuDuelController();
        }
        return _instance;
    }

    private SudokuDuelController() {
    }

    public void acceptInvitation(final ServerDataUpdatedListener listener, final InvitationDTO invitation) {
        new AcceptInvitationServerController(listener, invitation).execute();
    }

    /**
     * After the decline request is started, the invitation is removed from both local lists
     * without waiting for the server's reply.
     */
    public void declineInvitation(final ServerDataUpdatedListener listener, final InvitationDTO invitation) {
        new DeclineInvitationServerController(listener, invitation).execute();
        DataController.getInstance().getMyInvitations().remove(invitation);
        DataController.getInstance().getInvitations().remove(invitation);
    }

    /**
     * Encodes the bitmap to a string with PictUtil and stamps it with the current user id and the
     * current time before sending.
     */
    public void savePicture(final ServerDataUpdatedListener listener, final Bitmap bitmap) {
        PictureDTO pictureDTO = new PictureDTO();
        pictureDTO.setUserId(DataController.getInstance().getUser().getId());
        pictureDTO.setLastUpdated(new Date());
        pictureDTO.setBitmap(PictUtil.getStringFromBitmap(bitmap));
        new PictureSaveServerController(listener, pictureDTO).execute();
    }

    public void loadPicture(final ServerDataUpdatedListener listener, final BOPlayer player) {
        // Fetches only when DataController has no picture stored for this player id, so repeated
        // calls do no network work once a picture exists.
        if (DataController.getInstance().getPicture(player.getId()) == null) {
            new PictureLoadServerController(listener, player).execute();
        }
    }

    public boolean isUpdateNeeded(Date lastUpdated, ServerDataUpdatedListener listener) {
        if (lastUpdated == null) { // First client action - read
            showInfo(listener, "First client action - read");
            return true;
        }
        showInfo(listener, "Check last serveraction");
        // executeCommand returns the server's last action directly to this method, unlike the
        // execute() calls used elsewhere.
        ActionDTO lastServerAction =
                (new ActionServerController()).executeCommand();
        if (lastServerAction == null) { // None stored in server
            showInfo(listener, "No serveraction stored");
            return false;
        }
        // Worked case: if the client last updated 10 minutes ago and the server's last action was
        // 4 minutes ago, 10 > 4, so the server changed after the last read and a read is needed;
        // equal values mean no read.
        long minutePast = DateUtil.getMinuttesDifference(new Date(), lastUpdated);
        boolean gotoRead =  minutePast > lastServerAction.getMinuttesSinceLastServerAction();
        if (gotoRead) {
            showInfo(listener, "Client " + minutePast + " Server " +
                    lastServerAction.getMinuttesSinceLastServerAction() + " go read");
        } else {
            showInfo(listener, "Client " + minutePast + " Server " +
                    lastServerAction.getMinuttesSinceLastServerAction() + " no read");
        }
        return gotoRead;
    }

    /**
     * Debug text goes only to a non-null listener, so callers may pass null.
     */
    private void showInfo(ServerDataUpdatedListener listener, String text) {
        if (listener != null) {
            listener.showInfoText(ServerDataUpdatedListener.eInfoReciever.Debug, text);
        }
    }


    /**
     * A single timestamp check gates three requests, started in this order: my invitations,
     * invitations, then the device user's games.
     */
    public void getServerListData(Date lastClientUpdate,  ServerDataUpdatedListener listener) {
        // Fist check if server data is more recent
        if ( isUpdateNeeded(lastClientUpdate, listener)) {
            Date date = new Date();
            getServerMyInvitationList(listener);
            getServerInvitationList(listener);
            getServerGameList(listener);
        }
    }

    public void getServerMyInvitationList(final ServerDataUpdatedListener listener) {
        new MyInvitationServerController(listener).execute();
    }

    public void getServerInvitationList(final ServerDataUpdatedListener listener) {
        new InvitationServerController(listener).execute();
    }

    public void getServerGameList(final ServerDataUpdatedListener listener) {
        new DeviceUserGamesServerController(listener).execute();
    }

    /**
     * Fetches one game by id, without the update check that the list reads use.
     */
    public void updateGameFromServer(final ServerDataUpdatedListener listener, final long gameId) {
        new DeviceGameServerController(listener, gameId).execute();
    }

    public void getServerFriendList(Date lastClientUpdate,  ServerDataUpdatedListener listener) {
        if (isUpdateNeeded(lastClientUpdate, listener)) {
            new FriendsServerController(listener).execute();
        }
    }

    /**
     * Uses the same timestamp check as the other lists, then fetches the chat list for a single
     * game.
     */
    public void getServerChatList(Date lastClientUpdate, ServerDataUpdatedListener listener, long gameId) {
        if (isUpdateNeeded(lastClientUpdate, listener)) {
            new ChatlistServerController(listener, gameId).execute();
        }
    }

    /**
     * A single chat item is fetched every time, with no update check.
     */
    public void getServerChatItem(ServerDataUpdatedListener listener, long gameId, long chatId) {
        new ChatItemServerController(listener, gameId, chatId).execute();
    }


    /**
     * Any exception thrown by EncryptUtil is swallowed, and the method falls through to return
     * null.
     */
    public String encryptString(String stringToEncrypt) {
        try {
            return EncryptUtil.encrypt(_EncryptionSeed, stringToEncrypt);
        } catch (Exception e) {
        }
        return null; // Never the value itself as if it were encrypted
    }

    public String hashString(String stringToHash) {
        return HashUtil.sha1Hash(stringToHash);
    }

    /**
     * Simply delegates to registerGCM, so a device that already has a registration id is not
     * registered again.
     */
    public void reregisterGCM(Context context) {
        registerGCM(context);
    }

    public void registerGCM(Context context) {
        try {
            GCMRegistrar.checkDevice(context);
            GCMRegistrar.checkManifest(context);
            // The id is read from the application context, and an empty string means this device
            // has no GCM registration yet.
            final String regId = GCMRegistrar.getRegistrationId(context.getApplicationContext());
            if (regId.equals("")) { // NO GCM yet
                GCMRegistrar.register(context, "GCM_SENDER_ID_PLACEHOLDER");
            }
        } catch (UnsupportedOperationException e) {
            // Only UnsupportedOperationException is caught, for example on a device without GCM
            // support; it is shown in a dialog with the exception message, and any other exception
            // propagates.
            DialogUtil.ShowDialog(context, ResourceUtil.getInstance().getString(R.string.ERRORRegistreringGCM) +
                    ": " + e.getMessage());
        }
    }

    public void inviteGame(Activity activity, InvitationDTO invitation) {
        // The inviter is always set to the current user, overwriting whatever the caller placed in
        // the DTO.
        invitation.setInviterId(DataController.getInstance().getUser().getId());
        new CreateInvitationServerController(activity, invitation).execute();
    }

    /**
     * Requests a puzzle for the given game type and computer level; no listener is passed, so
     * results are not reported back through one.
     */
    public void makeSoloGame(BOGame.eGameType gameType, int computerPlayingLevel) {
        (new PuzzleServerController(gameType, computerPlayingLevel)).execute();
    }

    public int getServerAppBuildNumber() {
        return mServerAppBuildNumber;
    }

    public void setServerAppBuildNumber(int serverAppBuildNumber) {
        this.mServerAppBuildNumber = serverAppBuildNumber;
    }
}
