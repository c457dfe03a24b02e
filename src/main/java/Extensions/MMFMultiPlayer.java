/*
 * A single shared instance connects the game runtime to Google Play Games real-time multiplayer.
 * It creates rooms by auto-matching, from the player picker, or by accepting an invitation, and it
 * sends and receives UTF-8 text messages. initMultiPlayerControl stores the client and registers
 * for invitations. Room and peer callbacks pass through updateRoom, which caches lastRoom, roomId,
 * participants and the connection state. Outcomes go to the registered OnMultiPlayerResultListener
 * as CND codes or as error text with a code, and picker and inbox results come back through
 * SelectPlayersResult and InvitationInboxResult.
 */
package Extensions;

import Runtime.Log;
import Runtime.MMFRuntime;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.WindowManager;

import com.clickteam.special.CTGoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.InvitationBuffer;
import com.google.android.gms.games.multiplayer.Invitations;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class MMFMultiPlayer implements  RealTimeMessageReceivedListener, RealTimeMultiplayer.ReliableMessageSentCallback, RoomStatusUpdateListener,
		RoomUpdateListener, OnInvitationReceivedListener
{
	/**
	 * Condition codes passed to the listener's onResult and onMsg so the runtime knows which event
	 * fired; CND_LAST is one past the highest code.
	 */
	public static final int CNDMATCHSTARTED=0;
	public static final int CNDMATCHCHANGED=1;
	public static final int CNDROOMCREATED=2;
	public static final int CNDPLAYERCONNECTED=3;
	public static final int CNDPLAYERDISCONNECTED=4;
	public static final int CNDDATARECEIVED=5;
	public static final int CNDDATASENT=6;
	public static final int CNDINVITATIONUI=7;
	public static final int CNDREADINVITATIONS=8;
	public static final int CNDONERROR=9;
	public static final int CND_LAST=10;
	
	// Request codes for the UIs that we show with startActivityForResult:
	final static int RC_SELECT_PLAYERS = 199000;
	/**
	 * Passed to startActivityForResult so each returning result can be matched to the UI that
	 * produced it.
	 */
	final static int RC_INVITATION_INBOX = 199001;
	final static int RC_WAITING_ROOM = 199002;	
	
	/**
	 * Handed to the listener's setResultCode whenever the invitation inbox returns, whether it was
	 * cancelled or accepted.
	 */
	final static int INBOXCLOSED = 1200897;
	
	
	// Client used to interact with Google APIs.
	private static GoogleApiClient mGoogleApiClient = null;
	   
	/**
	 * Created eagerly, and the constructor is private, so getInstance returns the same object to
	 * every caller.
	 */
	private static MMFMultiPlayer instance=new MMFMultiPlayer();
	
	private MMFMultiPlayer()
	{
	}
	
	public static MMFMultiPlayer getInstance()
	{
		return instance;
	}

	/**
	 * The client should already be connected, because RegisterListeners registers the invitation
	 * listener only when isConnected is true and skips it otherwise.
	 */
	public void initMultiPlayerControl(GoogleApiClient lGoogleApiClient)
	{
		mGoogleApiClient=lGoogleApiClient;
		RegisterListeners();
	}
	
	/**
	 * Holds the count of connected participants computed by the last shouldStartGame or
	 * isMultiGame call.
	 */
	public int getPeersOnMatch()
	{
		return peers_onmatch;
	}
	
	/**
	 * True once at least minOpponents participants in the room are connected; leaveRoom resets it
	 * to false.
	 */
	public boolean IsValidMatch()
	{
		return mMultiplayer;
	}
	
	public void RegisterListeners()
	{
		if (mGoogleApiClient!=null)
		{
			// register listener so we are notified if we receive an invitation
			if (mGoogleApiClient.isConnected())
			{
				Games.Invitations.registerInvitationListener(mGoogleApiClient, this);
			}
			
			// If the bundle carries an "invitation" parcelable with an ID, the ID is cached and
			// joined at once. acceptInviteToRoom refuses when the client is not connected or the
			// opponent bounds are invalid, and the ID then stays cached for a later call.
			Bundle connectionHint=CTGoogleApiClient.getBundle();
			
			if (connectionHint != null)
			{
				Log.Log("Checking for invite.");
			  
				Invitation inv =connectionHint.getParcelable("invitation");
				if (inv != null && inv.getInvitationId() != null)
				{
					// retrieve and cache the invitation ID
					Log.Log("connection hint has an invite!, goto room");
					
					mIncomingInvitationId = inv.getInvitationId();
					acceptInviteToRoom();
			    } 
			  }
		}
	}	
	
	/**
	 * Used as the exclusive bit mask in the auto-match criteria built by startQuickGame.
	 */
	public void setRole(long role)
	{
		rolPlayer=role;
	}
	
	/**
	 * Text that does not parse is ignored and the previous value stays. Only values from 1 to 1023
	 * are applied to rooms, so the default of -1 means no variant is set.
	 */
	public void setVariant(String lvariant)
	{
		try
		{
			variant=Integer.parseInt(lvariant);
		}
		catch(Exception e)
		{
		}
	}	
	
	public void setMinOpponents(int min)
	{
		minOpponents=min;
	}
	public void setMaxOpponents(int max)
	{
		maxOpponents=max;
	}	
	
	/**
	 * When flag is true, the started marker goes to participants still in the invited state;
	 * InformStartedMessage reads lastRoom, so a room must already exist.
	 */
	public void setMultiPlayer(boolean game, boolean multi, boolean flag)
	{
		mStartedgame=game;
		mMultiplayer=multi;
		if (flag)
			InformStartedMessage(StartedGameMsg);
	}
	
	public int getPlayerQty()
	{
		return playersQty;
	}
	
	public int getInvitationsQty()
	{
		return invitationsQty;
	}
	
	/**
	 * Reads the list filled by updateRoom or readMatchPlayers; after clear() the list is null.
	 */
	public Participant getParticipant(int index)
	{
		return participants.get(index);
	}
	
	public String getReceivedData()
	{
		return data;
	}
	
	public String getSender()
	{
		return sender;
	}
	
	public Participant getLocalPlayer()
	{
		return localPlayer;
	}
	
	public String getIncomingInvitation()
	{
		return mIncomingInvitationId;
	}
	
	/**
	 * An index out of range returns null instead of throwing; indexes follow the load order of the
	 * last readInvitations.
	 */
	public Invitation getInvitation(int index)
	{
		if(invitations.size()>index && index >=0)
			return invitations.get(index);
		else
			return null;		
	}
	
	/**
	 * id must not be null. Only IDs of 10 to 63 characters replace the cached one, and any other
	 * length is ignored silently.
	 */
	public void setInvitationId(String id)
	{
		if(id.length()>9 && id.length()<64)
			mIncomingInvitationId=id;
	}
	
	/**
	 * Only the participant list is dropped, and broadcastMessage iterates that list, so updateRoom
	 * or readMatchPlayers must refill it first.
	 */
	public void clear()
	{
		participants = null;
	}
	
	/**
	 * Returns true once creation has been requested, and the room itself arrives later in
	 * onRoomCreated. For example, min 1 and max 3 asks for one to three auto-matched opponents,
	 * while min 2 and max 1 reports error 3000 and returns false. Unlike the other entry points, a
	 * minOpponents of 0 is accepted here, and the keep-screen-on flag is not set.
	 */
	public boolean startQuickGame()
	{
		boolean bsend=false;
	
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
		{
			if (minOpponents<=maxOpponents)
			{
				final Bundle autoMatchCriteria = RoomConfig.createAutoMatchCriteria(minOpponents,maxOpponents, rolPlayer);
				
				RoomConfig.Builder roomConfigBuilder = RoomConfig.builder(this);
				roomConfigBuilder.setMessageReceivedListener(this);
				roomConfigBuilder.setRoomStatusUpdateListener(this);
				if(variant>0 && variant<1024)
					roomConfigBuilder.setVariant(variant);		
				roomConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
				
				RoomConfig roomConfig=roomConfigBuilder.build();
				Games.RealTimeMultiplayer.create(mGoogleApiClient, roomConfig);
							
				bsend=true;
			}
			else
			{
				mListener.onError("Min Opponents must be less or equal max Opponents", 3000);
			}			
			
		}	
		return bsend;
	}
	
	/**
	 * show is passed as the picker's allow-auto-match flag. The picker result comes back under
	 * RC_SELECT_PLAYERS and is handled by SelectPlayersResult.
	 */
	public boolean startSelectPlayers(boolean show)
	{
		boolean bsend=false;	
		
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
		{
			if (minOpponents!=0 && minOpponents<=maxOpponents)
			{
				Intent intent = Games.RealTimeMultiplayer.getSelectOpponentsIntent(mGoogleApiClient, minOpponents,maxOpponents,show);
				MMFRuntime.inst.startActivityForResult(intent, RC_SELECT_PLAYERS);
				bsend=true;
			}
		}
			
		return bsend;
	}
	
	/**
	 * Receives the picker's result code and data; any result other than RESULT_OK is reported as
	 * error 1004 and creates no room.
	 */
	public void SelectPlayersResult(int response, Intent data)
	{
		// return from select invites UI
		if (response != Activity.RESULT_OK)
			mListener.onError("Select player Cancelled", 1004);
		else
		{
			// get the invitee list
			final ArrayList<String> invitees =data.getStringArrayListExtra("players");				
			
			// get min and max auto-match players
			int minAutoMatchPlayers =data.getIntExtra("min_automatch_players", 0);
			// When both counts are 0 the user reserved no auto-match slots, so the criteria stay
			// null and only the chosen invitees are invited; min 1 and max 1 adds one auto-matched
			// slot.
			int maxAutoMatchPlayers =data.getIntExtra("max_automatch_players", 0);
			final Bundle autoMatchCriteria;
			final long role=data.getLongExtra("exclusive_bit_mask",0);
			if (minAutoMatchPlayers > 0 || maxAutoMatchPlayers > 0)
			{
				autoMatchCriteria = RoomConfig.createAutoMatchCriteria(minAutoMatchPlayers, maxAutoMatchPlayers, role);
			}
			else
			{
				autoMatchCriteria = null;
			}
			// create the room
			RoomConfig.Builder rtmConfigBuilder = RoomConfig.builder(this);
			rtmConfigBuilder.addPlayersToInvite(invitees);
			rtmConfigBuilder.setMessageReceivedListener(this);
			rtmConfigBuilder.setRoomStatusUpdateListener(this);
			if (autoMatchCriteria != null)
			{
				rtmConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
			}
			
			if(variant>0 && variant<1024)
				rtmConfigBuilder.setVariant(variant);
			// Any room still held is left before the new one is created, and roomId is cleared so
			// that no sends target the old room in the meantime.
			if (roomId != null)
			{
				Games.RealTimeMultiplayer.leave(mGoogleApiClient, this, roomId);
			  roomId = null;				
			}						
			// Set before creation; onRoomCreated clears it if creation fails, and leaveRoom clears
			// it later.
			keepScreenOn();
			Games.RealTimeMultiplayer.create(mGoogleApiClient, rtmConfigBuilder.build());
				
		}		
		
	}
	
	public void InvitationInboxResult(int response, Intent data)
	{
		// Signalled before the response is checked, so the listener gets INBOXCLOSED on cancel and
		// on accept alike.
		mListener.setResultCode(INBOXCLOSED);
		  // Accept invitation
		if (response != Activity.RESULT_OK)
			mListener.onError("Cancelled Invitation Inbox", 1003);
		else
		{
			// handle a invitation selection
			Invitation invitation =data.getExtras().getParcelable("invitation");
			mIncomingInvitationId = invitation.getInvitationId();
			// The listener hears CNDINVITATIONUI before the join is requested.
			mListener.onResult(CNDINVITATIONUI);
			acceptInviteToRoom();
		}		
	}
	
	public boolean showpendingInvitations()
	{
		boolean bsend=false;	
		
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
		{
			// Needs the same valid opponent bounds as acceptInviteToRoom, so an invitation picked
			// from the inbox can then be joined.
			if (minOpponents!=0 && minOpponents<=maxOpponents)
			{
				Intent intent = Games.Invitations.getInvitationInboxIntent(mGoogleApiClient);
				MMFRuntime.inst.startActivityForResult(intent, RC_INVITATION_INBOX);
				bsend=true;
			}
		}	
		return bsend;
	}	
	
	public void readInvitations()
	{
		// Runs asynchronously. The callback replaces the cached invitations, keyed 0 to count-1,
		// and updates invitationsQty before it reports CNDREADINVITATIONS.
		Games.Invitations.loadInvitations(mGoogleApiClient).setResultCallback(new ResultCallback<Invitations.LoadInvitationsResult>()
		{
			@Override
			public void onResult(Invitations.LoadInvitationsResult result)
			{ 
				InvitationBuffer ib = result.getInvitations();
		
				Log.Log("Number of invitations: " + ib.getCount());  
				invitationsQty=ib.getCount();
			    // cache a frozen copy of every loaded invitation
			    invitations.clear();
			    for (int i = 0; i < ib.getCount(); i++)
			    {
			    	// freeze makes a copy that outlives the buffer, which is closed once the loop
			    	// ends.
			    	Invitation invitation = ib.get(i).freeze();
			    	invitations.put(i,invitation);
			    }
			    ib.close(); 	
			    mListener.onResult(CNDREADINVITATIONS);
			}
		});	        
		
	}
	
	/**
	 * Returns true whenever the client is connected and the bounds are valid, even if no ID is
	 * cached and nothing is joined. The ID is cleared after the join, so a repeated call does not
	 * join twice, and the outcome arrives in onJoinedRoom.
	 */
	public boolean acceptInviteToRoom()
	{
		boolean bsend=false;
		
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
		{
			if (minOpponents!=0 && minOpponents<=maxOpponents)
			{
				Log.Log("Accepting Invitation with Id " + (mIncomingInvitationId!=null?mIncomingInvitationId:"null"));
				if(mIncomingInvitationId!=null)
				{
					RoomConfig.Builder roomConfigBuilder = RoomConfig.builder(this);
					roomConfigBuilder.setInvitationIdToAccept(mIncomingInvitationId)
						.setMessageReceivedListener(this)
						.setRoomStatusUpdateListener(this);
					keepScreenOn();
					Games.RealTimeMultiplayer.join(mGoogleApiClient, roomConfigBuilder.build());
					mIncomingInvitationId=null;			
				}
				bsend=true;
			}
		}
				
		return bsend;
	}
	
	//Can be called after receiving an invitation
	public boolean declineInvitation()
	{
		// Unlike accepting, declining keeps the cached ID; it is cleared only when
		// onInvitationRemoved matches it, or replaced by a newer invitation.
		boolean bsend=false;
		
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
		{
			if (minOpponents!=0 && minOpponents<=maxOpponents)
			{
				Log.Log("Declining Invitation with Id " + (mIncomingInvitationId!=null?mIncomingInvitationId:"null"));
				if(mIncomingInvitationId!=null)
				{
					Games.RealTimeMultiplayer.declineInvitation(mGoogleApiClient, mIncomingInvitationId);					
				}
				bsend=true;
			}
		}
				
		return bsend;
	}
	
	public boolean dismissInvitation()
	{
		// Like declining, dismissing leaves mIncomingInvitationId cached.
		boolean bsend=false;
		
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
		{
			if (minOpponents!=0 && minOpponents<=maxOpponents)
			{
				Log.Log("Dismissing Invitation with Id " + (mIncomingInvitationId!=null?mIncomingInvitationId:"null"));
				if(mIncomingInvitationId!=null)
				{
					Games.RealTimeMultiplayer.dismissInvitation(mGoogleApiClient, mIncomingInvitationId);					
				}
				bsend=true;
			}
		}
				
		return bsend;
	}
	
	
	public void showWaitingRoom()
	{
		if (lastRoom != null)
		{
			// show waiting room UI
			Log.Log(" About to show waiting room UI ...");
			// minOpponents is passed as the number of participants the waiting room waits for
			// before it lets the match start.
			Intent intent = Games.RealTimeMultiplayer.getWaitingRoomIntent(mGoogleApiClient, lastRoom, minOpponents);		
			MMFRuntime.inst.startActivityForResult(intent, RC_WAITING_ROOM);	
		}		
	}	
	public void leaveRoom()
	{
		// Does nothing until a roomId is known. lastRoom is cleared only later, in onLeftRoom,
		// which also reports CNDPLAYERDISCONNECTED.
		if (roomId!=null)
		{
			stopKeepingScreenOn();
			Games.RealTimeMultiplayer.leave(mGoogleApiClient, this, roomId);
			roomId=null;
			mMultiplayer=false;
			mStartedgame=false;
			mListener.IsValidMatch(mMultiplayer);
		}
	}
	
	private boolean shouldStartGame(Room room)
	{
		// Counts every connected participant in the room's list. For example, with minOpponents 1
		// and two connected participants, 2 >= 1 sets mMultiplayer. This method only ever sets the
		// flag to true, never back to false.
		int connectedPlayers = 0;		
		for (Participant p : room.getParticipants())
		{
			if (p.isConnectedToRoom())
				++connectedPlayers;
		}
		if(connectedPlayers>=minOpponents)
			mMultiplayer=true;
		peers_onmatch=connectedPlayers;
		mListener.IsValidMatch(mMultiplayer);
		return connectedPlayers>=minOpponents;
	}
	
	private boolean isMultiGame(Room room)
	{
		// Uses the same count as shouldStartGame but does not notify the listener; updateRoom uses
		// its result to set mMultiplayer either way.
		int connectedPlayers = 0;		
		for (Participant p : room.getParticipants())
		{
			if (p.isConnectedToRoom())
				++connectedPlayers;
		}
		peers_onmatch=connectedPlayers;	
		return connectedPlayers>=minOpponents;
	}
	
	public void readMatchPlayers()
	{
		// Refills participants from the cached room, for example after clear().
		if(lastRoom!=null)
		{
			participants = lastRoom.getParticipants();			
		}
	}
	
	//Sends to a single participant of the room
	public void dataUnreliable(String playerId, String Msg)
	{
		// Does nothing unless the client is connected and a roomId is known. Unreliable sends
		// produce no onRealTimeMessageSent callback.
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected() && roomId != null)
        {
			try
			{
				byte[] msgBuf = Msg.getBytes("UTF-8");
				Games.RealTimeMultiplayer.sendUnreliableMessage(mGoogleApiClient, msgBuf, roomId, playerId);
			}
			catch (UnsupportedEncodingException e)
			{
				mListener.onError("Failed to code the message",1022);
			}
        }		
	}
	
	
	//Sends to a single participant of the room
	public void dataReliable(String playerId, String Msg)
	{
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected() && roomId != null)
        {
			try
			{
				byte[] msgBuf = Msg.getBytes("UTF-8");
				// The result comes back in onRealTimeMessageSent as CNDDATASENT or as error 1021.
				Games.RealTimeMultiplayer.sendReliableMessage(mGoogleApiClient, this, msgBuf, roomId, playerId);
			}
			catch (UnsupportedEncodingException e)
			{
				mListener.onError("Failed to code the message",1022);

			}
        }		
	}
		
	
	void broadcastMessage(String Msg, boolean reliable)
	{
		// Sends to each participant other than the local one whose status is JOINED. Needs mMyId
		// and participants to be set by a room callback, and does nothing while mMultiplayer is
		// false.
		if(mMultiplayer)
		{
			byte[] msgBuf;
			
			if (mGoogleApiClient != null && roomId != null)
	        {
				try
				{
					msgBuf = Msg.getBytes("UTF-8");
				}
				catch (UnsupportedEncodingException e)
				{
					mListener.onError("Failed to code the message",1022);
					return;
				}
				
				for (Participant p: participants)
				{
					if(!p.getParticipantId().equals(mMyId))
						if (p.getStatus()==Participant.STATUS_JOINED)
						{
							if(reliable)
							{
								Games.RealTimeMultiplayer.sendReliableMessage(mGoogleApiClient, this, msgBuf, roomId, p.getParticipantId());
								
							}
							else
							{
								Games.RealTimeMultiplayer.sendUnreliableMessage(mGoogleApiClient, msgBuf, roomId, p.getParticipantId());
							}
						}
				}	
	        }
		}	
	}	
	
	void InformStartedMessage(String Msg)
	{
		if(mGoogleApiClient!=null)
		{
			byte[] msgBuf;
			try
			{
				msgBuf = Msg.getBytes("UTF-8");
			}
			catch (UnsupportedEncodingException e)
			{
				mListener.onError("Failed to code the message",1022);
				return;
			}
			
			// notify participants that are still only invited
			for (Participant p: lastRoom.getParticipants())
			{
				// Only participants still in the invited state get the marker; the receiving side
				// leaves the room if it has not joined.
				if(!p.getParticipantId().equals(mMyId))
					if (p.getStatus()==Participant.STATUS_INVITED)
					{
						Games.RealTimeMultiplayer.sendUnreliableMessage(mGoogleApiClient, msgBuf, roomId, p.getParticipantId());						
					}
			}
		}
	}	
	
	@Override
	public void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId)
	{
		if (statusCode != GamesStatusCodes.STATUS_OK)
		{
			mListener.onError("Failed to send message",1021);
		}
		else
		{
			mListener.onResult(CNDDATASENT);
		}
	}
	
	@Override
	public void onRealTimeMessageReceived(RealTimeMessage rtm)
	{
		// data and sender are overwritten by every message, so the listener should read
		// getReceivedData and getSender during onMsg, before the next message arrives.
		if(rtm!=null)
		{
			byte[] buf = rtm.getMessageData();
			sender = rtm.getSenderParticipantId();
			try
			{
				data = new String(buf, "UTF-8");
			}
			catch (UnsupportedEncodingException e)
			{
				data="";
				mListener.onError("Failed to get message in UTF-8",1022);
			}
			
			Log.Log("Message Reaceived: "+data);
			// A substring match, so any message that contains the marker triggers the check. The
			// listener is still told CNDDATARECEIVED for the marker message itself.
			if(data.contains(StartedGameMsg))
			{
				// the match started without us: leave the room
				if(lastRoom.getParticipant(lastRoom.getParticipantId(Games.Players.getCurrentPlayerId(mGoogleApiClient))).getStatus()!=Participant.STATUS_JOINED)
				{
					leaveRoom();
										
				}
			}
			
			mListener.onMsg(CNDDATARECEIVED, rtm.isReliable());
		}
		else
		{
			sender="";
			data="";
		}
	}
	
	@Override
	public void onInvitationReceived(Invitation inv)
	{
		// Just cache the invitation ID
		mIncomingInvitationId = inv.getInvitationId();
	}
			
	@Override
	public void onInvitationRemoved(String invitationId)
	{
		if(mIncomingInvitationId!=null && mIncomingInvitationId.equals(invitationId))
			mIncomingInvitationId=null;
	}		
	
	@Override
	public void onJoinedRoom(int statusCode, Room room)
	{
		// lastRoom is stored even when joining fails. On success the waiting room is shown from
		// it.
		lastRoom=room;	
		if (statusCode != GamesStatusCodes.STATUS_OK)
		{
			// With no room to leave, nothing else clears the flag set before joining.
			if (roomId == null)
				stopKeepingScreenOn();
			mListener.onError("Failed to Join Room",1002);
		}
		else
		{
			Log.Log("On Joined Room Created ...");
			showWaitingRoom();
		}			
	}

	@Override
	public void onLeftRoom(int statusCode, String roomId)
	{
		// Arrives after a leave request; clearing lastRoom stops showWaitingRoom from using the
		// old room.
		lastRoom=null;
		mListener.onResult(CNDPLAYERDISCONNECTED);
	}

	@Override
	public void onRoomConnected(int statusCode, Room room)
	{
		// The room is stored only on success; a failure status changes nothing here.
		if (statusCode == GamesStatusCodes.STATUS_OK)
		{
			lastRoom = room;
			roomId = lastRoom.getRoomId();
		}		
	}

	@Override
	public void onRoomCreated(int statusCode, Room room)
	{
		if (statusCode == GamesStatusCodes.STATUS_OK)
		{
			lastRoom=room;
			mListener.onResult(CNDROOMCREATED);
			Log.Log("Room Created ...");
			// show the "waiting room" UI
			showWaitingRoom();
		}
		else
		{
			// Clears the flag that SelectPlayersResult set before the create request.
			stopKeepingScreenOn();
		}		
	}
	
	@Override
	public void onConnectedToRoom(Room room)
	{
		if(room!=null)
		{
			roomId=room.getRoomId();
			// mMyId is the local participant ID that broadcastMessage and InformStartedMessage
			// compare against to skip the sender.
			mMyId=room.getParticipantId(Games.Players.getCurrentPlayerId(mGoogleApiClient));	
			mListener.onResult(CNDPLAYERCONNECTED);
			updateRoom(room);
		}			
	}
	
	@Override
	public void onDisconnectedFromRoom(Room room)
	{
		// Room state is refreshed before the disconnection is reported as error 1001.
		updateRoom(room);
		mListener.onError("Disconnected ...",1001);
	}

	@Override
	public void onP2PConnected(String peerId){}
	
	@Override
	public void onP2PDisconnected(String peerId){}
	
	@Override
	public void onPeerDeclined(Room room, List<String> peers)
	{
		updateRoom(room);
	}

	@Override
	public void onPeerInvitedToRoom(Room room, List<String> peers)
	{
		updateRoom(room);		
	}

	@Override
	public void onPeerJoined(Room room, List<String> peers)
	{
		updateRoom(room);
	}

	@Override
	public void onPeerLeft(Room room, List<String> gamers)
	{
		updateRoom(room);
		// Resetting mStartedgame lets a later onPeersConnected report CNDMATCHSTARTED again.
		mStartedgame=false;
		mListener.onResult(CNDMATCHCHANGED);		
	}

	@Override
	public void onPeersConnected(Room room, List<String> peers)
	{
		updateRoom(room);
		
		// Fires at most once until mStartedgame is reset. With minOpponents 1, a second
		// participant connecting makes the count 2 and starts the match. The listener call is
		// posted to the runtime thread instead of being made here.
		if (shouldStartGame(room) && !mStartedgame)
		{
			mMyId=room.getParticipantId(Games.Players.getCurrentPlayerId(mGoogleApiClient));
			localPlayer=room.getParticipant(mMyId);
			MMFRuntime.inst.runOnRuntimeThread(matchStartedRunnable);		
			mStartedgame=true;
		}		
	}

	@Override
	public void onPeersDisconnected(Room room, List<String> gamers)
	{
		updateRoom(room);
		mStartedgame=false;		
		mListener.onResult(CNDMATCHCHANGED);
	}

	@Override
	public void onRoomAutoMatching(Room room)
	{
		updateRoom(room);		
	}

	@Override
	public void onRoomConnecting(Room room)
	{
		updateRoom(room);
	}
	
	void updateRoom(Room room)
	{
		if (room != null)
		{
			// mMultiplayer is computed and reported before lastRoom is replaced, so the log shows
			// the previous room ID next to the new one.
			Log.Log("Room value lastid: "+(lastRoom!=null?lastRoom.getRoomId():"null")+" room id: "+room.getRoomId());
			mMultiplayer=isMultiGame(room);
			mListener.IsValidMatch(mMultiplayer);
			lastRoom=room;
			roomId=room.getRoomId();
		  participants = room.getParticipants();
		  playersQty=participants.size();
		}
  }	
	
	
	void keepScreenOn()
	{
		// Set when rooms are created from the player picker or joined by invitation. It is cleared
		// by leaveRoom, or when the room could not be created or joined.
		MMFRuntime.inst.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	// Clears the flag that keeps the screen on.
	void stopKeepingScreenOn()
	{
		// Called on leaving, on a failed create, and on a failed join while no roomId is held.
		MMFRuntime.inst.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	
	/**
	 * onMsg reports received data with its reliability, onResult carries CND codes, onError
	 * carries text with codes 1001 to 1022 or 3000, IsValidMatch mirrors mMultiplayer, and
	 * setResultCode here only receives INBOXCLOSED.
	 */
	public interface OnMultiPlayerResultListener
	{	
		void onMsg(int cond, boolean reliable);
		void onResult(int cond);	
		void onError(String desc, int code);
		void IsValidMatch(boolean value);
		
		void setResultCode(int returnCode);
	}	
	
	public void setOnMultiPlayerResultListener(OnMultiPlayerResultListener listener)
	{
		mListener = listener;
	}
	
	private Room lastRoom;
	/**
	 * Must be set before any room or message activity, because callbacks call it without a null
	 * check.
	 */
	public OnMultiPlayerResultListener mListener;
	private boolean mStartedgame;	
	private String mMyId = null;
	private String mIncomingInvitationId = null;
	private boolean mMultiplayer = false;
	private String roomId;
	private int playersQty;
	private int invitationsQty;
	private String data="";
	private String sender="";
	private int peers_onmatch;
	
	/**
	 * Broadcast to invited participants when flag is set in setMultiPlayer, and detected by
	 * substring in onRealTimeMessageReceived.
	 */
	private static final String StartedGameMsg = "MatchFusion-qWEr6811";
	
	/**
	 * Run through runOnRuntimeThread so the match-started event reaches the listener on the
	 * runtime's thread.
	 */
	private Runnable matchStartedRunnable = new Runnable()
	{
		
		@Override
		public void run()
		{
			mListener.onResult(CNDMATCHSTARTED);				
		}
	};	
	
	/**
	 * Keyed by position in the last loaded buffer, from 0 to invitationsQty-1.
	 */
	private SparseArray<Invitation> invitations=new SparseArray<Invitation>();
	private ArrayList<Participant> participants=null;
	private Participant localPlayer=null;
	
	//Parameters
	private long rolPlayer = 0;
	/**
	 * minOpponents is also the connected-participant threshold for starting a match and the
	 * waiting room's minimum, and several entry points refuse to act when it is 0 or greater than
	 * maxOpponents.
	 */
	private int minOpponents=1;
	private int maxOpponents=1;	
	/**
	 * -1 lies outside 1 to 1023, so by default no variant is set on rooms.
	 */
	private int variant=-1;
	
}
