/*
 * Applies time limits to a GameDTO. It first estimates the minutes since the last play in server
 * time. A game with a player in turn is then resigned after more than three days, and a game with
 * nobody in turn is marked deleted after more than one day.
 */
package com.dradefen.sudokuduelmodel.dto;

import java.util.Date;

public class SudokuGameLogic {
    public static int _AutoDeleteTimeMinutes = 24 * 60;      // one day
    public static int _AutoResignTimeMinutes = 3 * 24 * 60;  // three days

    public static long getMinutesSinceLastPlay(GameDTO gameDTO) {
        Date now = new Date();

        Date clientNow = gameDTO.getClientNow();

        // Only differences on the client clock are used, so any offset between the client and
        // server clocks cancels out.
        long clientTimeDiff = now.getTime() - clientNow.getTime();
        // estimated current server time: server time when the game was fetched
        // plus the time elapsed on the client since then
        Date serverNow = new Date(gameDTO.getServerNow().getTime() + clientTimeDiff);
        Date serverPlayTime = gameDTO.getPlayTime();

        // Integer division truncates, so 119 seconds yields 1 minute.
        return (serverNow.getTime() - serverPlayTime.getTime()) / (60 * 1000);
    }

    public static boolean doAutoResign(GameDTO gameDto) {
        long diffMinutes = getMinutesSinceLastPlay(gameDto);

        if(gameDto.getPlayerInTurn() > 0 && diffMinutes > _AutoResignTimeMinutes) {
            gameDto.setLastMove("Resign " + gameDto.getPlayerInTurn());
            gameDto.setPlayerInTurn(0L);
            return true;
        }
        return false;
    }

    public static boolean doAutoDelete(GameDTO gameDTO) {
        long diffMinutes = getMinutesSinceLastPlay(gameDTO);

        if(gameDTO.getPlayerInTurn() == 0L && diffMinutes > _AutoDeleteTimeMinutes) {
            gameDTO.setLastMove("Deleted");
            return true;
        }
        return false;
    }
}
