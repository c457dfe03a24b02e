/*
 * Connects the runtime's numbered conditions, actions and expressions to a Google Play Games
 * real-time multiplayer helper, MMFMultiPlayer. createRunObject gets a GoogleApiClient by
 * reflection and the shared MMFMultiPlayer instance, registers a listener and hands the client to
 * the helper. Actions pass their parameters on to the helper, and most are skipped unless the
 * client exists and is connected. Outcomes arrive later through the listener, which records error
 * text, reliability and the current event count, then raises a condition. Expressions copy helper
 * state into one reused CValue, and activity results are routed to the helper by request code.
 */
package Extensions;

import Actions.CActExtension;

import Conditions.CCndExtension;

import Expressions.CValue;

import RunLoop.CCreateObjectInfo;

import Services.CBinaryFile;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Participant;

import java.lang.reflect.Method;

public class CRunGPGPlayers extends CRunExtension {

    /**
     * Condition numbers; condition() dispatches on these values, 0 through 11.
     */
    public static final int CNDMATCHSTARTED = 0;
    public static final int CNDMATCHCHANGED = 1;
    public static final int CNDROOMCREATED = 2;
    public static final int CNDPLAYERCONNECTED = 3;
    public static final int CNDPLAYERDISCONNECTED = 4;
    public static final int CNDDATARECEIVED = 5;
    public static final int CNDDATASENT = 6;
    public static final int CNDINVITATIONUI = 7;
    public static final int CNDREADINVITATIONS = 8;
    public static final int CNDONERROR = 9;
    public static final int CNDISVALID = 10;
    public static final int CNDISRELIABLE = 11;
    /**
     * Count of conditions, returned by getNumberOfConditions; it must stay one above the highest
     * condition number.
     */
    public static final int CND_LAST = 12;

    /**
     * Action numbers, dispatched by action().
     */
    public static final int ACTMINOPP = 0;
    public static final int ACTMAXOPP = 1;
    public static final int ACTSETROLE = 2;
    public static final int ACTAUTOMATCH = 3;
    public static final int ACTINVITEUI = 4;
    public static final int ACTSHOWINVUI = 5;
    public static final int ACTREADINV = 6;
    public static final int ACTACCEPTINV = 7;
    public static final int ACTDECLINEINV = 8;
    public static final int ACTDISMISSINV = 9;
    public static final int ACTSHOWROOMS = 10;
    public static final int ACTLEAVEROOMS = 11;
    public static final int ACTREADMATCH = 12;
    public static final int ACTUNRDATAPLAYER = 13;
    public static final int ACTRELDATAPLAYER = 14;
    public static final int ACTUNRDATAALL = 15;
    public static final int ACTRELDATAALL = 16;

    /**
     * Expression numbers; expression() switches on the value, so the order of its cases does not
     * have to follow this list.
     */
    public static final int EXPERRORVALUE = 0;
    public static final int EXPERRORSTRING = 1;
    public static final int EXPLOCALPLAYERALIAS = 2;
    public static final int EXPLOCALPLAYERID = 3;
    public static final int EXPGETPLAYERQTY = 4;
    public static final int EXPGETPLAYERALIAS = 5;
    public static final int EXPGETPLAYERID = 6;
    public static final int EXPGETPLAYERICON = 7;
    public static final int EXPGETPLAYERDISC = 8;
    public static final int EXPRECDATA = 9;
    public static final int EXPRECSENDER = 10;
    public static final int EXPGETINVQTY = 11;
    public static final int EXPGETINVID = 12;
    public static final int EXPGETINVTIME = 13;
    public static final int EXPGETINVTYPE = 14;
    public static final int EXPGETINVSLOT = 15;
    public static final int EXPGETINVPID = 16;
    public static final int EXPGETINVPNAME = 17;
    public static final int EXPGETINVPICON = 18;
    public static final int EXPGETINVPRESULT = 19;
    public static final int EXPGETINVPSTATUS = 20;
    public static final int EXPGETPLAYERSTATUS = 21;
    public static final int EXPGETPEERSONMATCH = 22;

    /**
     * Compared in continueRunObject with the code stored by the listener's setResultCode.
     */
    private static int INBOXCLOSED = 1200897;
    
    /**
     * Stays null when the reflective lookup fails, so every use that needs the client first tests
     * it against null.
     */
    private GoogleApiClient mGoogleApiClient;
    
    // Request codes for the activity results handled in onActivityResult:
    final static int RC_SELECT_PLAYERS = 199000;
    final static int RC_INVITATION_INBOX = 199001;
    final static int RC_WAITING_ROOM = 199002;
    
    /**
     * Set in createRunObject and cleared in onDestroy.
     */
    private MMFMultiPlayer multiPlayer;
    
    /**
     * Last error code and message; onResult and onMsg reset them to 0 and "", so after a success
     * expErrorValue reports 0.
     */
    private int Error;
    private String szError;
    /**
     * One CValue shared by every expression; each expression call overwrites it, so a returned
     * value holds only until the next expression runs.
     */
    private CValue expRet;
    
    /**
     * Written by the listener and read then reset to 0 in continueRunObject.
     */
    private int returnRunCode;
    
    /**
     * Last match validity reported by the listener; reset to false on creation and returned as-is
     * by CNDISVALID.
     */
    private boolean isvalidmatch;
    /**
     * Reliability of the last message; CNDISRELIABLE reads it and then clears it.
     */
    private boolean isreliablemsg;
    
    /**
     * Value of rh.rh4EventCount recorded when the listener raised a condition; the condition
     * helpers compare against it.
     */
    private int loopEvent;
    
    /**
     * Callbacks from the helper; this is the only path that sets the error fields (besides two
     * actions), the result code, the validity flag and the reliability flag.
     */
    private MMFMultiPlayer.OnMultiPlayerResultListener multiPlayerListener = new MMFMultiPlayer.OnMultiPlayerResultListener() {
        @Override
        public void onError(String desc, int code) {
            // Stores the failure, then queues CNDONERROR with pushEvent rather than generateEvent;
            // loopEvent is left unchanged.
            Error = code;
            szError = desc;
            ho.pushEvent(CNDONERROR, 0);
        }
        @Override
        public void onResult(int cndFlag) {
            // Clears the error, records the current event count, then raises the condition given
            // by cndFlag, such as CNDMATCHSTARTED.
            Error = 0;
            szError = "";
            loopEvent = rh.rh4EventCount;
            ho.generateEvent(cndFlag, 0);
        }
        @Override
        public void setResultCode(int returnCode) {
            // Kept until the app resumes; see continueRunObject.
            returnRunCode = returnCode;
        }
        @Override
        public void IsValidMatch(boolean isvalid) {
            isvalidmatch = isvalid;
        }
        @Override
        public void onMsg(int cndFlag, boolean isreliable) {
            Error = 0;
            szError = "";
            // Same sequence as onResult, with the reliability flag stored before the event is
            // raised so CNDISRELIABLE can read it from within that event.
            loopEvent = rh.rh4EventCount;
            isreliablemsg = isreliable;
            ho.generateEvent(cndFlag, 0);
        }
    };
    
    
    /**
     * Returns the client from a static no-argument getInstance on a class found by name; any
     * exception, such as a missing class or method or a failed cast, is printed and null is
     * returned.
     */
    GoogleApiClient instanceGoogleApiClient(){
        // Looked up by reflection so the extension compiles without that class
        try{
            Class<?> c = Class.forName("com.clickteam.special.CTGoogleApiClient");
            if(c!=null){
                // A null parameter-type array selects the no-argument overload, and invoke gets a
                // null target because the method is static.
                Method m = c.getDeclaredMethod("getInstance",(Class[])null);
                return (GoogleApiClient)m.invoke(null,(Object[])null);
            };
        } catch(Exception ex){
            ex.printStackTrace();
        };
        return null;
    };

    public CRunGPGPlayers() {
        // Allocated once and reused by every expression.
        expRet=new CValue();
    }

    // Tells conditions quantity
    @Override
    public int getNumberOfConditions() {
        return CND_LAST;
    }

    @Override
    public boolean createRunObject(CBinaryFile file, CCreateObjectInfo cob, int version) {

        // The client is fetched first because initMultiPlayerControl takes it; it may be null
        // here.
        mGoogleApiClient=instanceGoogleApiClient();
        
        // An existing helper reference is kept; otherwise the shared instance is fetched.
        if(multiPlayer==null)
            multiPlayer=MMFMultiPlayer.getInstance();
        if (multiPlayer != null) {
            // The listener is registered before initialisation, so anything the helper reports
            // from then on reaches this object.
            multiPlayer.setOnMultiPlayerResultListener(multiPlayerListener);
            multiPlayer.initMultiPlayerControl(mGoogleApiClient);
        }
        
        isvalidmatch = false;

        return false;
    }

    @Override
    public void destroyRunObject(boolean bFast) {
    }

    @Override
    public int handleRunObject() {
        // No per-frame work is done; everything is driven by actions and listener callbacks.
        return REFLAG_DISPLAY;
    }

    @Override
    public void pauseRunObject() {
    }

    @Override
    public void continueRunObject() {
        // On resume, a stored code equal to INBOXCLOSED queues CNDINVITATIONUI; the code is then
        // always reset so a later resume does not fire it again.
        if(returnRunCode == INBOXCLOSED) {
            ho.pushEvent(CNDINVITATIONUI, 0);
        }
        returnRunCode = 0;
    }

    @Override
    public void onStop() {
        // Leaving the room and dropping the keep-screen-on set by actAutoMatch; onBackPressed does
        // the same two steps.
        multiPlayer.leaveRoom();
        multiPlayer.stopKeepingScreenOn();
    }

    @Override
    public boolean onBackPressed() {
        multiPlayer.leaveRoom();
        multiPlayer.stopKeepingScreenOn();
        return true;
    }

    @Override
    public void onDestroy() {
        // Drops the reference; createRunObject fetches the shared instance again if the object is
        // created anew.
        multiPlayer = null;
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        // Request codes other than the three constants are ignored; for the waiting room, response
        // codes other than the three tested do nothing.
        switch (requestCode) {
            case RC_SELECT_PLAYERS:
                this.handleSelectPlayersResult(responseCode, intent);
                break;
            case RC_INVITATION_INBOX:
                this.handleInvitationInboxResult(responseCode, intent);
                break;
            case RC_WAITING_ROOM:
                // Called when the "Show Waiting Room" UI has gone away:
                if (responseCode == Activity.RESULT_OK) {
                    // Start the game!
                    multiPlayer.setMultiPlayer(true, true, true);
                } else if (responseCode == 10005) {
                    // Player wants to leave the room.
                    multiPlayer.leaveRoom();
                } else if (responseCode == Activity.RESULT_CANCELED) {
                    // Game not started, leave the room.
                    multiPlayer.leaveRoom();
                }
                break;
            default:
                break;
        }
    }

    // Trigger method for each condition
    @Override
    public boolean condition(int num, CCndExtension cnd) {
        // Unknown condition numbers return false.
        boolean ret = false;
        switch (num) {
            case CNDMATCHSTARTED:
                ret = cndMatchStarted(cnd);
                break;
            case CNDMATCHCHANGED:
                ret = cndMatchChanged(cnd);
                break;
            case CNDROOMCREATED:
                ret = cndRoomCreated(cnd);
                break;
            case CNDPLAYERCONNECTED:
                ret = cndPlayerConnected(cnd);
                break;
            case CNDPLAYERDISCONNECTED:
                ret = cndPlayerDisconnected(cnd);
                break;
            case CNDDATARECEIVED:
                ret = cndDataReceived(cnd);
                break;
            case CNDDATASENT:
                ret = cndDataSent(cnd);
                break;
            case CNDINVITATIONUI:
                ret = cndInvitationUI(cnd);
                break;
            case CNDREADINVITATIONS:
                ret = cndReadInvitations(cnd);
                break;
            case CNDONERROR:
                ret = cndOnError(cnd);
                break;
            case CNDISVALID:
                // Returns the latest validity from the listener without changing it.
                ret = isvalidmatch;
                break;
            case CNDISRELIABLE:
                // Read-and-clear: after a reliable message the first test returns true and a
                // second test returns false until onMsg runs again.
                ret = isreliablemsg;
                isreliablemsg = false;
                break;
        }
        return ret;
    }


    // Trigger method for each action
    @Override
    public void action(int num, CActExtension act) {
        // Unknown action numbers do nothing.
        switch (num) {
            case ACTMINOPP:
                actMinOpp(act);
                break;
            case ACTMAXOPP:
                actMaxOpp(act);
                break;
            case ACTSETROLE:
                actSetRole(act);
                break;
            case ACTAUTOMATCH:
                actAutoMatch(act);
                break;
            case ACTINVITEUI:
                actInviteUI(act);
                break;
            case ACTSHOWINVUI:
                actShowInvUI(act);
                break;
            case ACTREADINV:
                actReadInv(act);
                break;
            case ACTACCEPTINV:
                actAcceptInv(act);
                break;
            case ACTDECLINEINV:
                actDeclineInv(act);
                break;
            case ACTDISMISSINV:
                actDismissInv(act);
                break;
            case ACTSHOWROOMS:
                actShowRooms(act);
                break;
            case ACTLEAVEROOMS:
                actLeaveRooms(act);
                break;
            case ACTREADMATCH:
                actReadMatch(act);
                break;
            case ACTUNRDATAPLAYER:
                actUnrDataPlayer(act);
                break;
            case ACTRELDATAPLAYER:
                actRelDataPlayer(act);
                break;
            case ACTUNRDATAALL:
                actUnrDataAll(act);
                break;
            case ACTRELDATAALL:
                actRelDataAll(act);
                break;
        }
    }


    // Return values for each expression
    @Override
    public CValue expression(int num) {
        // Unknown expression numbers return null; every known one returns the shared expRet.
        CValue ret = null;
        switch (num) {
            case EXPERRORVALUE:
                ret = expErrorValue();
                break;
            case EXPERRORSTRING:
                ret = expErrorString();
                break;
            case EXPLOCALPLAYERALIAS:
                ret = expLocalPlayerAlias();
                break;
            case EXPLOCALPLAYERID:
                ret = expLocalPlayerId();
                break;
            case EXPGETPLAYERQTY:
                ret = expGetPlayerQty();
                break;
            case EXPGETPLAYERALIAS:
                ret = expGetPlayerAlias();
                break;
            case EXPGETPLAYERID:
                ret = expGetPlayerId();
                break;
            case EXPGETPLAYERICON:
                ret = expGetPlayerIcon();
                break;
            case EXPGETPLAYERDISC:
                ret = expGetPlayerDisc();
                break;
            case EXPGETPLAYERSTATUS:
                ret = expGetPlayerStatus();
                break;
            case EXPRECDATA:
                ret = expRecData();
                break;
            case EXPRECSENDER:
                ret = expRecSender();
                break;
            case EXPGETINVQTY:
                ret = expGetInvQty();
                break;
            case EXPGETINVID:
                ret = expGetInvID();
                break;
            case EXPGETINVTIME:
                ret = expGetInvTime();
                break;
            case EXPGETINVTYPE:
                ret = expGetInvType();
                break;
            case EXPGETINVSLOT:
                ret = expGetInvSlot();
                break;
            case EXPGETINVPID:
                ret = expGetInvPID();
                break;
            case EXPGETINVPNAME:
                ret = expGetInvPName();
                break;
            case EXPGETINVPICON:
                ret = expGetInvPIcon();
                break;
            case EXPGETINVPRESULT:
                ret = expGetInvPResult();
                break;
            case EXPGETINVPSTATUS:
                ret = expGetInvPStatus();
                break;
            case EXPGETPEERSONMATCH:
                ret = expGetPeersOnMatch();
                break;
        }
        return ret;
    }

    // Flag 2 of hoFlags marks a triggered (true) event
    private boolean cndMatchStarted(CCndExtension cnd) {
        // The second clause also holds while the event count still equals the one recorded by the
        // listener; for example, with loopEvent set to 57, a test made while rh4EventCount is 57
        // is true even without flag 2. The clause does not check which condition was raised, so
        // any of these helpers tested during that count returns true.
        return (ho.hoFlags & 2) != 0 || rh.rh4EventCount == loopEvent;
    }

    private boolean cndMatchChanged(CCndExtension cnd) {
        return (ho.hoFlags & 2) != 0 || rh.rh4EventCount == loopEvent;
    }

    private boolean cndRoomCreated(CCndExtension cnd) {
        return (ho.hoFlags & 2) != 0 || rh.rh4EventCount == loopEvent;
    }

    private boolean cndPlayerConnected(CCndExtension cnd) {
        return (ho.hoFlags & 2) != 0 || rh.rh4EventCount == loopEvent;
    }

    private boolean cndPlayerDisconnected(CCndExtension cnd) {
        return (ho.hoFlags & 2) != 0 || rh.rh4EventCount == loopEvent;
    }

    private boolean cndDataReceived(CCndExtension cnd) {
        return (ho.hoFlags & 2) != 0 || rh.rh4EventCount == loopEvent;
    }

    private boolean cndDataSent(CCndExtension cnd) {
        return (ho.hoFlags & 2) != 0 || rh.rh4EventCount == loopEvent;
    }

    private boolean cndInvitationUI(CCndExtension cnd) {
        return (ho.hoFlags & 2) != 0 || rh.rh4EventCount == loopEvent;
    }

    private boolean cndReadInvitations(CCndExtension cnd) {
        return (ho.hoFlags & 2) != 0 || rh.rh4EventCount == loopEvent;
    }

    private boolean cndOnError(CCndExtension cnd) {
        // Returns true every time; whether it is reached is decided by the pushEvent calls in
        // onError, actInviteUI and actShowInvUI.
        return true;
    }

    private void actMinOpp(CActExtension act) {
        // Integer parameter 0 is passed on unchanged; actMaxOpp does the same for the maximum.
        multiPlayer.setMinOpponents(act.getParamExpression(rh, 0));
    }

    private void actMaxOpp(CActExtension act) {
        multiPlayer.setMaxOpponents(act.getParamExpression(rh, 0));
    }

    private void actSetRole(CActExtension act) {

        // Parameter 0 is parsed as a long; text that is not a number, including an empty string,
        // sets role 0, for example "abc" gives 0L.
        try {
           multiPlayer.setRole(Long.parseLong(act.getParamExpString(rh, 0)));
        } catch (NumberFormatException e) {
           multiPlayer.setRole(0L);
        }
        // The variant is always set, even when parameter 1 is empty.
        multiPlayer.setVariant(act.getParamExpString(rh, 1));
    }

    /**
     * Unlike actSetRole, an empty or non-numeric role and an empty variant leave the previous
     * values in place. The match request comes last, so role, variant and screen setting are
     * applied before it.
     */
    private void actAutoMatch(CActExtension act) {
        String param0 = act.getParamExpString(rh, 0);
        String param1 = act.getParamExpString(rh, 1);

        // set the role for my Player ..
        if (param0.length() > 0)
            try {
                multiPlayer.setRole(Long.parseLong(param0));
            } catch (NumberFormatException e) {
            }
        // set to keep screen on while playing ..
        multiPlayer.keepScreenOn();

        // set the variant to play with ..
        if (param1.length() > 0)
           multiPlayer.setVariant(param1);

        // let's find a match ...
         multiPlayer.startQuickGame();
    }

    private void actInviteUI(CActExtension act) {
        // 0 means limitInvitations is true; any other value means false.
        int p0 = act.getParamExpression(rh, 0);

        // Without a connected client nothing happens and no error is raised.
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                boolean limitInvitations = p0 == 0;
                if (!multiPlayer.startSelectPlayers(limitInvitations)) {
                    // A failed start is reported with code 2002 through CNDONERROR, read back by
                    // expErrorValue and expErrorString.
                    Error = 2002;
                    szError = "Problem selecting players ...";
                    ho.pushEvent(CNDONERROR, 0);
                }
            }
        }
    }

    private void actShowInvUI(CActExtension act) {
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                if (!multiPlayer.showpendingInvitations()) {
                    // Same reporting as actInviteUI, with code 2001.
                    Error = 2001;
                    szError = "Problem showing invitations ...";
                    ho.pushEvent(CNDONERROR, 0);
                }
            }
        }
    }

    private void actReadInv(CActExtension act) {
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                // The invitations read here are exposed through expGetInvQty and the other
                // invitation expressions.
                multiPlayer.readInvitations();
            }
        }
    }

    private void actAcceptInv(CActExtension act) {
        // The ID must be stored first because the accept call takes no argument; decline and
        // dismiss follow the same order. These three skip the client checks.
        multiPlayer.setInvitationId(act.getParamExpString(rh, 0));
        multiPlayer.acceptInviteToRoom();
    }

    private void actDeclineInv(CActExtension act) {
        multiPlayer.setInvitationId(act.getParamExpString(rh, 0));
        multiPlayer.declineInvitation();
    }

    private void actDismissInv(CActExtension act) {
        multiPlayer.setInvitationId(act.getParamExpString(rh, 0));
        multiPlayer.dismissInvitation();
    }

    private void actShowRooms(CActExtension act) {
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                // Runs only with a connected client; the waiting room's outcome is handled under
                // RC_WAITING_ROOM in onActivityResult.
                multiPlayer.showWaitingRoom();
            }
        }
    }

    private void actLeaveRooms(CActExtension act) {
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                multiPlayer.leaveRoom();
            }
        }
    }

    private void actReadMatch(CActExtension act) {
        // Tests only that the client exists, not that it is connected.
        if (mGoogleApiClient != null) {
            multiPlayer.readMatchPlayers();
        }
    }

    private void actUnrDataPlayer(CActExtension act) {
       // Sends to one participant by ID without testing the client; actRelDataPlayer is the same
       // with reliable delivery.
       String playerId = act.getParamExpString(rh, 0);
       String Msg = act.getParamExpString(rh, 1);

       multiPlayer.dataUnreliable(playerId, Msg);
    }

    private void actRelDataPlayer(CActExtension act) {
        String playerId = act.getParamExpString(rh, 0);
        String Msg = act.getParamExpString(rh, 1);

        multiPlayer.dataReliable(playerId, Msg);
    }

    private void actUnrDataAll(CActExtension act) {
        String Msg = act.getParamExpString(rh, 0);

        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                // The second argument picks delivery: false here for unreliable, true in
                // actRelDataAll for reliable.
                multiPlayer.broadcastMessage(Msg, false);
            }
        }
    }

    private void actRelDataAll(CActExtension act) {
        String Msg = act.getParamExpString(rh, 0);

        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                multiPlayer.broadcastMessage(Msg, true);
            }
        }
    }

    private CValue expErrorValue() {
        expRet.forceInt(Error);
        return expRet;
    }

    private CValue expErrorString() {
        // Starts from "" so a null message still yields an empty string.
        expRet.forceString("");
        if (szError != null)
            expRet.forceString(szError);
        return expRet;
    }

    private CValue expLocalPlayerAlias() {
        // Empty when there is no local participant; when the participant has no display name, the
        // name of the current signed-in player is read through Games.Players, provided the client
        // exists.
        expRet.forceString("");
        Participant part = multiPlayer.getLocalPlayer();
        if (part != null) {
            String res = part.getDisplayName();
            if (res != null) {
                expRet.forceString(res);
            } else {
                if (mGoogleApiClient != null)
                    expRet.forceString(Games.Players.getCurrentPlayer(mGoogleApiClient).getDisplayName());
            }
        }
        return expRet;
    }

    private CValue expLocalPlayerId() {
        // Same fallback as expLocalPlayerAlias, using the participant ID or else the current
        // player's ID.
        expRet.forceString("");
        Participant part = multiPlayer.getLocalPlayer();
        if (part != null) {
            String res = part.getParticipantId();
            if (res != null) {
                expRet.forceString(res);
            } else {
                if (mGoogleApiClient != null)
                    expRet.forceString(Games.Players.getCurrentPlayer(mGoogleApiClient).getPlayerId());
            }
        }
        return expRet;
    }

    private CValue expGetPlayerQty() {
        int res = multiPlayer.getPlayerQty();
        expRet.forceInt(res);
        return expRet;
    }

    private CValue expGetPlayerAlias() {
        // The participant index comes from the expression's first parameter; a negative index
        // returns "" without calling getParticipant.
        int param0 = ho.getExpParam().getInt();

        expRet.forceString("");

        if (param0 >= 0) {
            String res = multiPlayer.getParticipant(param0).getDisplayName();
            if (res != null) {
                expRet.forceString(res);
            }
        }
        return expRet;
    }

    private CValue expGetPlayerId() {
        int param0 = ho.getExpParam().getInt();

        expRet.forceString("");

        if (param0 >= 0) {
            String res = multiPlayer.getParticipant(param0).getParticipantId();
            if (res != null) {
                expRet.forceString(res);
            }
        }
        return expRet;
    }

    private CValue expGetPlayerIcon() {
        // Returns the participant's icon image URL, or "" for a negative index or a null URL.
        int param0 = ho.getExpParam().getInt();
        expRet.forceString("");
        if (param0 >= 0) {
            String res = multiPlayer.getParticipant(param0).getIconImageUrl();
            if (res != null) {
                expRet.forceString(res);
            }
        }
        return expRet;
    }

    private CValue expGetPlayerDisc() {
        // 1 when the indexed participant is connected to the room, 0 when not or when the index is
        // negative.
        int param0 = ho.getExpParam().getInt();

        expRet.forceInt(0);
        if (param0 >= 0) {
            expRet.forceInt(multiPlayer.getParticipant(param0).isConnectedToRoom() ? 1 : 0);
        }
        return expRet;
    }

    private CValue expGetPlayerStatus() {
        // Raw status integer of the participant, or 0 for a negative index.
        int param0 = ho.getExpParam().getInt();

        expRet.forceInt(0);
        if (param0 >= 0) {
            expRet.forceInt(multiPlayer.getParticipant(param0).getStatus());
        }
        return expRet;
    }

    private CValue expRecData() {
        // Latest received message text from the helper, or "" when it returns null.
        String res = multiPlayer.getReceivedData();
        expRet.forceString("");
        if (res != null)
            expRet.forceString(res);
        return expRet;
    }

    private CValue expRecSender() {
        // ID of the sender of the latest message, or "".
        String res = multiPlayer.getSender();
        expRet.forceString("");
        if (res != null)
            expRet.forceString(res);
        return expRet;
    }

    private CValue expGetInvQty() {
        expRet.forceInt(multiPlayer.getInvitationsQty());
        return expRet;
    }

    private CValue expGetInvID() {
        // Empty string when the index is negative or no invitation is found at that index.
        int param0 = ho.getExpParam().getInt();
        expRet.forceString("");

        if (param0 >= 0) {
            Invitation inv = multiPlayer.getInvitation(param0);
            if (inv != null) {
                String res = inv.getInvitationId();
                if (res != null)
                    expRet.forceString(res);
            }
        }
        return expRet;
    }

    private CValue expGetInvTime() {
        int param0 = ho.getExpParam().getInt();
        expRet.forceString("");

        if (param0 >= 0) {
            Invitation inv = multiPlayer.getInvitation(param0);
            if (inv != null) {
                // Returned as a string so the full long timestamp is kept; a value above
                // 2147483647 would not fit an int.
                String res = String.valueOf(inv.getCreationTimestamp());
                if (res != null)
                    expRet.forceString(res);
            }
        }
        return expRet;
    }

    private CValue expGetInvType() {
        int param0 = ho.getExpParam().getInt();
        // Raw invitation type integer, 0 when the index is negative or no invitation is found.
        expRet.forceInt(0);

        if (param0 >= 0) {
            Invitation inv = multiPlayer.getInvitation(param0);
            if (inv != null) {
                int res = inv.getInvitationType();
                expRet.forceInt(res);
            }
        }
        return expRet;
    }

    private CValue expGetInvSlot() {
        int param0 = ho.getExpParam().getInt();
        expRet.forceInt(0);

        if (param0 >= 0) {
            Invitation inv = multiPlayer.getInvitation(param0);
            if (inv != null) {
                // Number of free auto-match slots of the invitation, or 0 by the same rules.
                int res = inv.getAvailableAutoMatchSlots();
                expRet.forceInt(res);
            }
        }
        return expRet;
    }

    /**
     * Inviter's participant ID; each link of invitation, inviter and ID is tested, and a missing
     * one gives "".
     */
    private CValue expGetInvPID() {
        int param0 = ho.getExpParam().getInt();
        expRet.forceString("");

        if (param0 >= 0) {
            Invitation inv = multiPlayer.getInvitation(param0);
            if (inv != null) {
                if (inv.getInviter() != null) {
                    String res = inv.getInviter().getParticipantId();
                    if (res != null)
                        expRet.forceString(res);
                }
            }
        }
        return expRet;
    }

    /**
     * Inviter's display name, with the same fallback to "" as expGetInvPID.
     */
    private CValue expGetInvPName() {
        int param0 = ho.getExpParam().getInt();
        expRet.forceString("");

        if (param0 >= 0) {
            Invitation inv = multiPlayer.getInvitation(param0);
            if (inv != null) {
                if (inv.getInviter() != null) {
                    String res = inv.getInviter().getDisplayName();
                    if (res != null)
                        expRet.forceString(res);
                }
            }
        }
        return expRet;
    }

    /**
     * Inviter's icon image URL, with the same fallback to "".
     */
    private CValue expGetInvPIcon() {
        int param0 = ho.getExpParam().getInt();
        expRet.forceString("");

        if (param0 >= 0) {
            Invitation inv = multiPlayer.getInvitation(param0);
            if (inv != null) {
                if (inv.getInviter() != null) {
                    String res = inv.getInviter().getIconImageUrl();
                    if (res != null)
                        expRet.forceString(res);
                }
            }
        }
        return expRet;
    }

    /**
     * The inviter's result code from its result object; 0 when the index is negative or the
     * invitation, inviter or result is missing.
     */
    private CValue expGetInvPResult() {
        int param0 = ho.getExpParam().getInt();
        expRet.forceInt(0);

        if (param0 >= 0) {
            Invitation inv = multiPlayer.getInvitation(param0);
            if (inv != null) {
                if (inv.getInviter() != null) {
                    if (inv.getInviter().getResult() != null) {
                        int res = inv.getInviter().getResult().getResult();
                        expRet.forceInt(res);
                    }
                }
            }
        }
        return expRet;
    }

    /**
     * Inviter's status integer, 0 when any link is missing.
     */
    private CValue expGetInvPStatus() {
        int param0 = ho.getExpParam().getInt();
        expRet.forceInt(0);

        if (param0 >= 0) {
            Invitation inv = multiPlayer.getInvitation(param0);
            if (inv != null) {
                if (inv.getInviter() != null) {
                    int res = inv.getInviter().getStatus();
                    expRet.forceInt(res);
                }
            }
        }
        return expRet;
    }

    private CValue expGetPeersOnMatch() {
        // Returns 0 when the helper reference has been cleared by onDestroy.
        expRet.forceInt(0);
        if (multiPlayer != null) {
            int res = multiPlayer.getPeersOnMatch();
            expRet.forceInt(res);
        }
        return expRet;
    }


    /*
     ************      INTERNAL METHODS         *************
     **********************************************************
     */
    private void handleSelectPlayersResult(int response, Intent data) {
        // Hands the player-selection result from onActivityResult to the helper unchanged.
        multiPlayer.SelectPlayersResult(response, data);
    }

    private void handleInvitationInboxResult(int response, Intent data) {
        // Hands the invitation-inbox result to the helper unchanged.
        multiPlayer.InvitationInboxResult(response, data);
    }

}
