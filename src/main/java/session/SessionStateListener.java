package session;

import model.AccountInfo;

/**
 * Hears every change of the consumer's session state.
 */
public interface SessionStateListener {

    void onStateChanged(SessionManager.SessionState oldState, SessionManager.SessionState newState,
                        AccountInfo oldAccount, AccountInfo newAccount);
}
