package com.dradefen.sudokuduelserver;

import com.dradefen.sudokuduel.utilities.util.GsonWrapper;
import com.dradefen.sudokuduelmodel.dto.ActionDTO;
import com.dradefen.sudokuduelmodel.dto.ChatDTO;
import com.dradefen.sudokuduelmodel.dto.CommentsDTO;
import com.dradefen.sudokuduelmodel.dto.DeviceGameDTO;
import com.dradefen.sudokuduelmodel.dto.FriendDTO;
import com.dradefen.sudokuduelmodel.dto.GameDTO;
import com.dradefen.sudokuduelmodel.dto.InvitationDTO;
import com.dradefen.sudokuduelmodel.dto.InvitationDTO.eOpponentType;
import com.dradefen.sudokuduelmodel.dto.PictureDTO;
import com.dradefen.sudokuduelmodel.dto.PushInfoDTO;
import com.dradefen.sudokuduelmodel.dto.PuzzleDTO;
import com.dradefen.sudokuduelmodel.dto.StatusDTO;
import com.dradefen.sudokuduelmodel.dto.UserDTO;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Stands in for the game's server, which is not available here: a small in-memory server on
 * 127.0.0.1 that answers the calls the app makes (see PROTOCOL.md) at /sudokuduelserver. Each call
 * is a form POST of Domain, Command and Data; the reply is a URL-encoded JSON object holding
 * "Status" (code 0 on success, 1 on failure, with a message) and the call's payload.
 */
public class StandInServer {

	public static final String PATH = "/sudokuduelserver";

	/** A failed call: answered with status code 1 and this message. */
	private static class Fail extends RuntimeException {
		Fail(String message) {
			super(message);
		}
	}

	private final HttpServer mHttp;
	private final Gson mGson = GsonWrapper.GetGson();
	private final Random mRandom = new Random();
	private final PuzzleMaker mPuzzles = new PuzzleMaker(mRandom);

	private final Map<Long, UserDTO> mUsers = new LinkedHashMap<>();
	private final Map<Long, DeviceGameDTO> mGames = new LinkedHashMap<>();
	private final Map<Long, InvitationDTO> mInvitations = new LinkedHashMap<>();
	private final List<FriendDTO> mFriends = new ArrayList<>();
	private final Map<Long, ChatDTO> mChats = new LinkedHashMap<>();
	private final Map<Long, PictureDTO> mPictures = new HashMap<>();
	private final Map<Long, PushInfoDTO> mPushInfos = new HashMap<>();
	private final List<CommentsDTO> mComments = new ArrayList<>();
	private final Map<Long, Date> mLastCalls = new HashMap<>();
	private long mNextId = 1;
	private Date mLastChange = new Date();
	private int mAppBuildNumber;

	private StandInServer(int port) throws IOException {
		mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mHttp.createContext(PATH, this::handle);
		mHttp.start();
	}

	/** Starts a server on 127.0.0.1; port 0 takes a free port. */
	public static StandInServer start(int port) throws IOException {
		return new StandInServer(port);
	}

	public int getPort() {
		return mHttp.getAddress().getPort();
	}

	public void stop() {
		mHttp.stop(0);
	}

	/** The build number Login reports as the server's app build (0 until set). */
	public synchronized void setAppBuildNumber(int appBuildNumber) {
		mAppBuildNumber = appBuildNumber;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		StandInServer server = start(port);
		System.out.println("Stand-in game server at http://127.0.0.1:" + server.getPort() + PATH + "?");
	}

	// ---- transport

	private void handle(HttpExchange exchange) throws IOException {
		String body;
		try (InputStream in = exchange.getRequestBody()) {
			body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Map<String, String> form = parseForm(body);

		JsonObject reply = new JsonObject();
		StatusDTO status = new StatusDTO();
		try {
			synchronized (this) {
				status.setMessage(dispatch(form.get("Domain") + "/" + form.get("Command"),
						parseData(form.get("Data")), reply));
			}
		} catch (Fail e) {
			status.setCode(1);
			status.setMessage(e.getMessage());
			reply = new JsonObject();
		} catch (RuntimeException e) {
			status.setCode(1);
			status.setMessage("Bad request: " + e);
			reply = new JsonObject();
		}
		reply.add("Status", mGson.toJsonTree(status));

		byte[] bytes = URLEncoder.encode(mGson.toJson(reply), StandardCharsets.UTF_8)
				.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Form fields, URL-decoded (Action/GetAction's raw Data decodes to itself). */
	private static Map<String, String> parseForm(String body) {
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq <= 0) {
				continue;
			}
			form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return form;
	}

	/** Data is a DTO or a hand-built object with unquoted keys; JsonParser reads both leniently. */
	private static JsonObject parseData(String data) {
		JsonElement element = data == null ? null : JsonParser.parseString(data);
		if (element == null || !element.isJsonObject()) {
			throw new Fail("Missing data");
		}
		return element.getAsJsonObject();
	}

	private static long num(JsonObject data, String key) {
		JsonElement value = data.get(key);
		if (value == null || value.isJsonNull()) {
			throw new Fail("Missing " + key);
		}
		return value.getAsLong();
	}

	// ---- calls

	/** Handles one call, puts its payload into reply and returns the success message. */
	private String dispatch(String call, JsonObject data, JsonObject reply) {
		switch (call) {
		case "User/Login": {
			UserDTO sent = mGson.fromJson(data, UserDTO.class);
			UserDTO user = userByName(sent.getUsername());
			if (user == null || user.getPassword() == null || !user.getPassword().equals(sent.getPassword())) {
				throw new Fail("Wrong username or password");
			}
			touch(user.getId());
			reply.add("User", publicUser(user));
			return "Welcome " + user.getUsername();
		}
		case "User/CreateUser": {
			UserDTO user = mGson.fromJson(data, UserDTO.class);
			if (user.getUsername() == null || user.getUsername().trim().isEmpty()
					|| user.getPassword() == null || user.getPassword().isEmpty()) {
				throw new Fail("Username and password are required");
			}
			if (userByName(user.getUsername()) != null) {
				throw new Fail("The username " + user.getUsername() + " is taken");
			}
			user.setId(newId());
			mUsers.put(user.getId(), user);
			changed();
			touch(user.getId());
			reply.add("User", publicUser(user));
			return "User " + user.getUsername() + " created";
		}
		case "User/UpdateUser": {
			UserDTO sent = mGson.fromJson(data, UserDTO.class);
			UserDTO user = user(sent.getId());
			user.setEmail(sent.getEmail());
			user.setShowCommercials(sent.isShowCommercials());
			user.setTestUser(sent.isTestUser());
			changed();
			touch(user.getId());
			reply.add("User", publicUser(user));
			return "User updated";
		}
		case "Action/GetAction": {
			long userId = num(data, "mId");
			Date lastCall = mLastCalls.get(userId);
			ActionDTO action = new ActionDTO();
			action.setLastServerAction(mLastChange);
			action.setLastClientAction(lastCall != null ? lastCall : new Date());
			touch(userId);
			reply.add("Action", mGson.toJsonTree(action));
			return "OK";
		}
		case "DeviceGame/GetUserGames": {
			long userId = num(data, "UserId");
			touch(userId);
			reply.add("DeviceGames", mGson.toJsonTree(mGames.values().stream()
					.filter(game -> game.getPlayer1Id() == userId || game.getPlayer2Id() == userId)
					.map(game -> deviceGame(game, userId)).collect(Collectors.toList())));
			return "OK";
		}
		case "DeviceGame/GetGame": {
			long userId = num(data, "UserId");
			touch(userId);
			reply.add("DeviceGame", mGson.toJsonTree(deviceGame(game(num(data, "GameId")), userId)));
			return "OK";
		}
		case "Game/Move":
			storeMove(mGson.fromJson(data, GameDTO.class), false);
			return "Move saved";
		case "Game/Resign":
			storeMove(mGson.fromJson(data, GameDTO.class), true);
			return "Game resigned";
		case "Invitation/CreateInvitation":
			return createInvitation(mGson.fromJson(data, InvitationDTO.class));
		case "Invitation/FindInvitations": {
			long userId = num(data, "OpponentId");
			reply.add("Invitations", mGson.toJsonTree(select(mInvitations.values(), invitation -> invitation.getOpponentId() == userId)));
			return "OK";
		}
		case "Invitation/FindMyInvitations": {
			long userId = num(data, "UserId");
			touch(userId);
			reply.add("Invitations", mGson.toJsonTree(select(mInvitations.values(), invitation -> invitation.getInviterId() == userId)));
			return "OK";
		}
		case "Invitation/AcceptInvitation": {
			long userId = num(data, "UserId");
			InvitationDTO invitation = invitation(num(data, "InvitationId"));
			user(userId);
			if (invitation.getOpponentId() != 0 && invitation.getOpponentId() != userId) {
				throw new Fail("The invitation is not to you");
			}
			if (invitation.getInviterId() == userId) {
				throw new Fail("You cannot accept your own invitation");
			}
			mInvitations.remove(invitation.getId());
			touch(userId);
			newGame(invitation.getInviterId(), userId, invitation.getGameLevel());
			return "The game against " + invitation.getInviterName() + " has started";
		}
		case "Invitation/DeclineInvitation":
			mInvitations.remove(invitation(num(data, "InvitationId")).getId());
			changed();
			return "The invitation is removed";
		case "Friend/CreateFriend": {
			FriendDTO friend = mGson.fromJson(data, FriendDTO.class);
			UserDTO other = user(friend.getFriendId());
			user(friend.getUserId());
			touch(friend.getUserId());
			for (FriendDTO existing : mFriends) {
				if (existing.getUserId() == friend.getUserId() && existing.getFriendId() == friend.getFriendId()) {
					return other.getUsername() + " is already your friend";
				}
			}
			friend.setId(newId());
			friend.setFriendname(other.getUsername());
			mFriends.add(friend);
			changed();
			return other.getUsername() + " is now your friend";
		}
		case "Friend/FindFriends": {
			long userId = num(data, "mUserId");
			touch(userId);
			reply.add("Friends", mGson.toJsonTree(select(mFriends, friend -> friend.getUserId() == userId)));
			return "OK";
		}
		case "Chat/Chat": {
			ChatDTO chat = mGson.fromJson(data, ChatDTO.class);
			game(chat.getGameId());
			chat.setId(newId());
			chat.setRead(false);
			if (chat.getTime() == null) {
				chat.setTime(new Date());
			}
			mChats.put(chat.getId(), chat);
			touch(chat.getUserId());
			changed();
			return "Chat sent";
		}
		case "Chat/GetGameChat": {
			long gameId = num(data, "GameId");
			reply.add("Chat", mGson.toJsonTree(select(mChats.values(), chat -> chat.getGameId() == gameId)));
			return "OK";
		}
		case "Chat/GetChat": {
			reply.add("Chat", mGson.toJsonTree(find(mChats, num(data, "ChatId"), "No such chat message")));
			return "OK";
		}
		case "Chat/MarkChatAsRead": {
			long userId = num(data, "UserId");
			long gameId = num(data, "GameId");
			for (ChatDTO chat : mChats.values()) {
				if (chat.getGameId() == gameId && chat.getOpponentId() == userId) {
					chat.setRead(true);
				}
			}
			touch(userId);
			changed();
			return "OK";
		}
		case "Picture/CreatePicture": {
			PictureDTO picture = mGson.fromJson(data, PictureDTO.class);
			user(picture.getUserId());
			if (picture.getLastUpdated() == null) {
				picture.setLastUpdated(new Date());
			}
			picture.setId(picture.getUserId());
			mPictures.put(picture.getUserId(), picture);
			touch(picture.getUserId());
			changed();
			return "Picture saved";
		}
		case "Picture/GetPicture": {
			reply.add("Picture", mGson.toJsonTree(find(mPictures, num(data, "mUserId"), "No picture")));
			return "OK";
		}
		case "Puzzle/FindRandomPuzzle": {
			int level = (int) num(data, "GameLevel");
			reply.add("Puzzle" + level, mGson.toJsonTree(puzzle(level)));
			return "OK";
		}
		case "PushInfo/CreatePushInfo": {
			PushInfoDTO info = mGson.fromJson(data, PushInfoDTO.class);
			info.setId(newId());
			mPushInfos.put(info.getUserId(), info);
			return "OK";
		}
		case "RepushInfo/Acknowledge":
			num(data, "Id");
			return "OK";
		case "Comments/CreateComment": {
			CommentsDTO comments = mGson.fromJson(data, CommentsDTO.class);
			comments.setId(newId());
			if (comments.getTime() == null) {
				comments.setTime(new Date());
			}
			mComments.add(comments);
			return "Thank you for your comments";
		}
		default:
			throw new Fail("Unknown call " + call);
		}
	}

	private String createInvitation(InvitationDTO invitation) {
		UserDTO inviter = user(invitation.getInviterId());
		touch(inviter.getId());
		invitation.setInviterName(inviter.getUsername());
		int type = invitation.getOpponentType();
		if (type < 0 || type >= eOpponentType.values().length) {
			throw new Fail("Unknown opponent type " + type);
		}

		if (eOpponentType.values()[type] == eOpponentType.Random) {
			invitation.setOpponentId(0);
			for (InvitationDTO waiting : mInvitations.values()) {
				if (waiting.getOpponentType() == type && waiting.getGameLevel() == invitation.getGameLevel()
						&& waiting.getInviterId() != inviter.getId()) {
					mInvitations.remove(waiting.getId());
					newGame(waiting.getInviterId(), inviter.getId(), invitation.getGameLevel());
					return "A game against " + waiting.getInviterName() + " has started";
				}
			}
			storeInvitation(invitation);
			return "Waiting for a random opponent";
		}

		UserDTO opponent = null;
		String name = invitation.getOpponent() == null ? "" : invitation.getOpponent().trim();
		if (eOpponentType.values()[type] == eOpponentType.Email) {
			for (UserDTO user : mUsers.values()) {
				if (name.equalsIgnoreCase(user.getEmail())) {
					opponent = user;
				}
			}
		} else {
			opponent = userByName(name);
		}
		if (opponent == null) {
			throw new Fail("Unknown player " + name);
		}
		if (opponent.getId() == inviter.getId()) {
			throw new Fail("You cannot invite yourself");
		}
		invitation.setOpponentId(opponent.getId());
		storeInvitation(invitation);
		return opponent.getUsername() + " is invited";
	}

	private void storeInvitation(InvitationDTO invitation) {
		invitation.setId(newId());
		invitation.setStatus(InvitationDTO.eInvitationStatus.Active.ordinal());
		mInvitations.put(invitation.getId(), invitation);
		changed();
	}

	/** Stores a move (or resignation) on its game; a board with no empty cell ends the game. */
	private void storeMove(GameDTO move, boolean resign) {
		DeviceGameDTO game = game(move.getId());
		if (game.getPlayerInTurn() == 0) {
			throw new Fail("The game is over");
		}
		game.setPieces1(move.getPieces1());
		game.setPieces2(move.getPieces2());
		game.setScore1(move.getScore1());
		game.setScore2(move.getScore2());
		game.setExtras1(move.getExtras1());
		game.setExtras2(move.getExtras2());
		if (move.getCurrentBoard() != null) {
			game.setCurrentBoard(move.getCurrentBoard());
		}
		game.setLastMove(move.getLastMove());
		game.setBonus(move.getBonus());
		game.setPlayTime(new Date());
		boolean full = game.getCurrentBoard() != null && game.getCurrentBoard().indexOf('0') < 0;
		game.setPlayerInTurn(resign || full ? 0 : move.getPlayerInTurn());
		changed();
	}

	/** A new game as PROTOCOL.md describes it; player 1 starts. */
	private DeviceGameDTO newGame(long player1, long player2, int level) {
		PuzzleDTO puzzle = puzzle(level);
		DeviceGameDTO game = new DeviceGameDTO();
		game.setId(newId());
		game.setPlayer1Id(player1);
		game.setPlayerName1(user(player1).getUsername());
		game.setPlayer2Id(player2);
		game.setPlayerName2(user(player2).getUsername());
		game.setPuzzleId(puzzle.getId());
		game.setGameLevel(level);
		game.setCurrentBoard(puzzle.getPuzzle());
		game.setSolution(puzzle.getSolution());
		game.setPieces1(randomPieces());
		game.setPieces2(randomPieces());
		game.setExtras1("");
		game.setExtras2("");
		game.setLastMove("");
		game.setBonus("");
		game.setPlayTime(new Date());
		game.setPlayerInTurn(player1);
		mGames.put(game.getId(), game);
		changed();
		return game;
	}

	/** The format DataController.getRandomPieces makes: "123456789;" and nine scores 1 to 5. */
	private String randomPieces() {
		StringBuilder pieces = new StringBuilder("123456789;");
		for (int i = 0; i < 9; i++) {
			pieces.append(1 + mRandom.nextInt(5));
		}
		return pieces.toString();
	}

	private PuzzleDTO puzzle(int level) {
		String[] made = mPuzzles.make(level);
		PuzzleDTO puzzle = new PuzzleDTO();
		puzzle.setId(newId());
		puzzle.setLevel(level);
		puzzle.setPuzzle(made[0]);
		puzzle.setSolution(made[1]);
		return puzzle;
	}

	/** A copy of the game for one user: server time now, chat unread while a message to them is. */
	private DeviceGameDTO deviceGame(DeviceGameDTO stored, long userId) {
		DeviceGameDTO game = new DeviceGameDTO(stored);
		game.setServerNow(new Date());
		game.setChatRead(mChats.values().stream()
				.noneMatch(chat -> chat.getGameId() == stored.getId() && chat.getOpponentId() == userId && !chat.isRead()));
		return game;
	}

	// ---- lookups and bookkeeping

	/** The stored item of that id; a failure with the message when there is none. */
	private static <T> T find(Map<Long, T> stored, long id, String missing) {
		T found = stored.get(id);
		if (found == null) {
			throw new Fail(missing);
		}
		return found;
	}

	private static <T> List<T> select(Collection<T> stored, Predicate<T> keep) {
		return stored.stream().filter(keep).collect(Collectors.toList());
	}

	private UserDTO user(long id) {
		return find(mUsers, id, "Unknown user " + id);
	}

	private UserDTO userByName(String name) {
		for (UserDTO user : mUsers.values()) {
			if (user.getUsername().equals(name)) {
				return user;
			}
		}
		return null;
	}

	/** The stored user without the password hash, with the app build number Login reports. */
	private JsonElement publicUser(UserDTO user) {
		JsonObject json = mGson.toJsonTree(user).getAsJsonObject();
		json.remove("mPassword");
		json.addProperty("mAppBuildNumber", mAppBuildNumber);
		return json;
	}

	private DeviceGameDTO game(long id) {
		return find(mGames, id, "Unknown game " + id);
	}

	private InvitationDTO invitation(long id) {
		return find(mInvitations, id, "The invitation no longer exists");
	}

	private long newId() {
		return mNextId++;
	}

	private void changed() {
		mLastChange = new Date();
	}

	private void touch(long userId) {
		mLastCalls.put(userId, new Date());
	}
}
