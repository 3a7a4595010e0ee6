/*
 * Keeps the game's chat messages in the order they are added and reports whether any message from
 * another user is still unread, comparing sender ids with the game user's id.
 */
package com.dradefen.sudokuduel.model;

import com.dradefen.sudokuduelmodel.dto.ChatDTO;

import java.util.ArrayList;

public class BOChat {
  private ArrayList<ChatDTO> mChat;
  private BOGame mGame;
  
  public BOChat(BOGame boGame){
    mGame = boGame;
    mChat = new ArrayList<ChatDTO>();
  }

  public ArrayList<ChatDTO> getChatList(){
    return mChat;
  }

  public void setChatList(ArrayList<ChatDTO> chat){
    mChat = chat;
  }
  
  public void addChat(ChatDTO chat){
    mChat.add(chat);
  }
    
  /**
   * Walks back from the newest message; the user's own messages never count as unread.
   */
  public boolean isChatRead(){
    int i;

    for (i = mChat.size() - 1; i >= 0; i--) {
      if (mChat.get(i).getUserId() != mGame.getUser().getId() && !mChat.get(i).isRead()) {
        return false;
      }
    }

    return true;
  }
}
