package ui.conversation;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import res.StringRes;

/**
 * The conversation screen: holds the conversation fragment under the action bar. The SDK's
 * openConversationWindow and openConversation (MessagingController.openConversationUi) start it.
 */
public class ConversationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(StringRes.defaultTitle);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new ConversationFragment())
                    .commitNow();
        }
    }
}
